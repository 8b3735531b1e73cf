/*
 * Inflates a raw DEFLATE stream one byte per read call through a state machine. startBlock parses
 * each block header and builds the Huffman tables. read then emits stored bytes, decoded literals
 * or bytes of a pending back reference. Every byte emitted goes through put into a 32 KiB circular
 * window that back references copy from. Bits are taken least significant first through bits, and
 * decode walks the canonical code tables that build fills.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a response body that the server sent encoded (marked by a negative length): the body is
 * DEFLATE data (RFC 1951, no zlib or gzip header), and this stream gives the bytes it inflates to.
 */
public class DecodingInputStream extends InputStream {

    /**
     * Indexed by length symbol minus 257: symbol 265 is index 8, base 11 plus one extra bit, so a
     * length of 11 or 12.
     */
    private static final int[] LENGTH_BASE = { 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31, 35, 43,
            51, 59, 67, 83, 99, 115, 131, 163, 195, 227, 258 };
    private static final int[] LENGTH_EXTRA = { 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4,
            4, 4, 5, 5, 5, 5, 0 };
    private static final int[] DIST_BASE = { 1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193, 257, 385,
            513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577 };
    private static final int[] DIST_EXTRA = { 0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9,
            10, 10, 11, 11, 12, 12, 13, 13 };
    /**
     * The order in which a dynamic header sends the lengths of the 19 code-length symbols.
     */
    private static final int[] CODE_LENGTH_ORDER = { 16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14,
            1, 15 };

    private final InputStream in;
    /**
     * Bits read but not yet used, least significant first; bitCount says how many are valid.
     */
    private int bitBuffer;
    private int bitCount;
    private boolean lastBlock;
    /** Bytes left to copy of a stored block; -1 when a compressed block is being read. */
    private int stored;
    private boolean inBlock;
    private boolean done;
    /** The last 32 KiB written, for back references. */
    private final byte[] window = new byte[32768];
    private int windowPos;
    /**
     * Bytes still to copy from the window at copyDistance back; while non-zero, read copies
     * instead of decoding.
     */
    private int copyLength;
    private int copyDistance;
    /** Code counts per length and symbols by code, for the literal/length and distance codes. */
    private final short[] litCount = new short[16];
    private final short[] litSymbol = new short[288];
    private final short[] distCount = new short[16];
    private final short[] distSymbol = new short[32];

    public DecodingInputStream(InputStream in) {
        this.in = in;
    }

    public int read() throws IOException {
        // Loops until a byte is ready, passing over block headers and end-of-block symbols without
        // returning.
        while (copyLength == 0) {
            if (done) {
                return -1;
            }
            if (!inBlock) {
                startBlock();
                continue;
            }
            if (stored >= 0) {
                if (stored == 0) {
                    inBlock = false;
                    continue;
                }
                stored--;
                return put(readByte());
            }
            int symbol = decode(litCount, litSymbol);
            if (symbol < 256) {
                return put(symbol);
            }
            if (symbol == 256) {
                inBlock = false;
                continue;
            }
            // Symbols 257 to 285 are lengths; 286 and 287 fall on index 29 or 30 and are refused.
            symbol -= 257;
            if (symbol >= 29) {
                throw new IOException("bad length code");
            }
            copyLength = LENGTH_BASE[symbol] + bits(LENGTH_EXTRA[symbol]);
            symbol = decode(distCount, distSymbol);
            if (symbol >= 30) {
                throw new IOException("bad distance code");
            }
            copyDistance = DIST_BASE[symbol] + bits(DIST_EXTRA[symbol]);
        }
        copyLength--;
        // The mask wraps the index: with windowPos 10 and distance 15 the byte comes from 32763.
        return put(window[(windowPos - copyDistance) & 32767] & 0xFF);
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int n = 0;
        while (n < len) {
            int c = read();
            if (c < 0) {
                return n == 0 ? -1 : n;
            }
            b[off + n++] = (byte) c;
        }
        return n;
    }

    private int put(int c) {
        window[windowPos] = (byte) c;
        windowPos = (windowPos + 1) & 32767;
        return c;
    }

    private void startBlock() throws IOException {
        if (lastBlock) {
            done = true;
            return;
        }
        lastBlock = bits(1) == 1;
        int type = bits(2);
        inBlock = true;
        stored = -1;
        if (type == 0) {
            // A stored block starts on a byte boundary, so the bits left in the current byte are
            // dropped.
            bitBuffer = 0;
            bitCount = 0;
            int length = readByte() | readByte() << 8;
            int check = readByte() | readByte() << 8;
            if (length != (~check & 0xFFFF)) {
                throw new IOException("bad stored block");
            }
            stored = length;
        } else if (type == 1) {
            // Fixed codes: literal/length lengths 8, 9, 7 and 8 for 0-143, 144-255, 256-279 and
            // 280-287, then 30 distance codes of length 5 from 288 on.
            short[] lengths = new short[318];
            for (int i = 0; i < 288; i++) {
                lengths[i] = (short) (i < 144 ? 8 : i < 256 ? 9 : i < 280 ? 7 : 8);
            }
            for (int i = 288; i < 318; i++) {
                lengths[i] = 5;
            }
            build(litCount, litSymbol, lengths, 0, 288);
            build(distCount, distSymbol, lengths, 288, 30);
        } else if (type == 2) {
            readDynamicCodes();
        } else {
            throw new IOException("bad block type");
        }
    }

    private void readDynamicCodes() throws IOException {
        // Header counts: 257-288 literal/length lengths, 1-32 distance lengths and 4-19
        // code-length lengths; the 320 slots hold the first two runs back to back.
        int nlen = bits(5) + 257;
        int ndist = bits(5) + 1;
        int ncode = bits(4) + 4;
        short[] lengths = new short[320];
        for (int i = 0; i < ncode; i++) {
            lengths[CODE_LENGTH_ORDER[i]] = (short) bits(3);
        }
        short[] count = new short[16];
        short[] symbol = new short[19];
        build(count, symbol, lengths, 0, 19);
        // The same array then receives the literal and distance lengths, so the code-length
        // entries are cleared first.
        for (int i = 0; i < 19; i++) {
            lengths[i] = 0;
        }
        int index = 0;
        while (index < nlen + ndist) {
            int sym = decode(count, symbol);
            if (sym < 16) {
                lengths[index++] = (short) sym;
                continue;
            }
            int value = 0;
            int repeat;
            if (sym == 16) {
                // 16 repeats the previous length 3-6 times, 17 writes 3-10 zeros and 18 writes
                // 11-138 zeros; a run may cross from the literal into the distance lengths.
                if (index == 0) {
                    throw new IOException("bad code lengths");
                }
                value = lengths[index - 1];
                repeat = 3 + bits(2);
            } else if (sym == 17) {
                repeat = 3 + bits(3);
            } else {
                repeat = 11 + bits(7);
            }
            if (index + repeat > nlen + ndist) {
                throw new IOException("bad code lengths");
            }
            while (repeat-- > 0) {
                lengths[index++] = (short) value;
            }
        }
        build(litCount, litSymbol, lengths, 0, nlen);
        build(distCount, distSymbol, lengths, nlen, ndist);
    }

    /** Builds canonical Huffman decoding tables from n code lengths starting at lengths[off]. */
    private static void build(short[] count, short[] symbol, short[] lengths, int off, int n) {
        for (int i = 0; i < 16; i++) {
            count[i] = 0;
        }
        for (int i = 0; i < n; i++) {
            count[lengths[off + i]]++;
        }
        // Unused symbols have length 0; clearing count[0] keeps them out of the table.
        count[0] = 0;
        short[] offs = new short[16];
        // offs[len] becomes where symbols of that length start, so symbol lists each length's
        // symbols in increasing order.
        for (int i = 1; i < 15; i++) {
            offs[i + 1] = (short) (offs[i] + count[i]);
        }
        for (int i = 0; i < n; i++) {
            if (lengths[off + i] != 0) {
                symbol[offs[lengths[off + i]]++] = (short) i;
            }
        }
    }

    private int decode(short[] count, short[] symbol) throws IOException {
        int code = 0;
        int first = 0;
        int index = 0;
        for (int len = 1; len < 16; len++) {
            code |= bits(1);
            int c = count[len];
            // first is the first code of this length; a code below first plus count[len] is the
            // symbol at index plus its distance from first.
            if (code - c < first) {
                return symbol[index + (code - first)];
            }
            index += c;
            first = (first + c) << 1;
            code <<= 1;
        }
        throw new IOException("bad code");
    }

    private int bits(int need) throws IOException {
        while (bitCount < need) {
            // Whole bytes are appended above the valid bits until enough are held.
            bitBuffer |= readByte() << bitCount;
            bitCount += 8;
        }
        int value = bitBuffer & ((1 << need) - 1);
        bitBuffer >>>= need;
        bitCount -= need;
        return value;
    }

    private int readByte() throws IOException {
        int c = in.read();
        if (c < 0) {
            // Running out of input mid-stream is an error, not end of data.
            throw new EOFException();
        }
        return c;
    }
}
