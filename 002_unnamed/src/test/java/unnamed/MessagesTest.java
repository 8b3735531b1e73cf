/*
 * Checks RecordStream byte for byte against the standard protocol-buffer wire format, both writing
 * and reading back, including groups, fixed-width fields and malformed input. Placemark.readProto
 * is checked on length-prefixed frames, where a negative length marks a raw-deflated body.
 * DecodingInputStream is checked on deflate's stored, fixed and dynamic blocks. The frame and
 * deflate helpers build their inputs with DataOutputStream and java.util.zip, so the expected
 * encodings come from the standard library.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;

import org.junit.Test;

/** Protocol-buffer messages against known bytes, the length-prefixed frames and the encoded bodies. */
public class MessagesTest {

    /**
     * Takes ints so bytes such as 0x96 can be written without casts. Values above 127 wrap to
     * negative bytes.
     */
    static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    @Test
    public void writesStandardWireFormat() throws IOException {
        RecordStream inner = new RecordStream(null);
        inner.setInt(1, 150);
        RecordStream rs = new RecordStream(ProtoTypes.LIST);
        rs.addString(6, "a");
        rs.setRecord(3, inner);
        // -1 is sign-extended to 64 bits, so it takes ten varint bytes: nine 0xff and a final
        // 0x01.
        rs.setInt(4, -1);
        rs.setString(2, "testing");
        // Fields are set out of order, yet the expected bytes are sorted by field number. 150 is
        // 0x96 0x01: its low seven bits 0x16 with the continuation bit give 0x96, and the rest is
        // 1.
        rs.setInt(1, 150);
        rs.setBool(5, true);
        rs.addString(6, "b");
        // 2^40 has 40 zero bits below its one bit. Five 7-bit groups of zeros give five 0x80
        // bytes, and the final group holds 2^5 = 0x20.
        rs.setLong(7, 1L << 40);
        // Each tag is field << 3 | wire type. For example 0x12 is field 2, length-delimited, and
        // 0x32 is field 6, repeated once for each of "a" and "b" in the order added.
        byte[] expected = bytes(0x08, 0x96, 0x01,
                0x12, 0x07, 't', 'e', 's', 't', 'i', 'n', 'g',
                0x1a, 0x03, 0x08, 0x96, 0x01,
                0x20, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0x01,
                0x28, 0x01,
                0x32, 0x01, 'a', 0x32, 0x01, 'b',
                0x38, 0x80, 0x80, 0x80, 0x80, 0x80, 0x20);
        assertArrayEquals(expected, rs.toBytes());
        assertEquals(expected.length, rs.byteLength());

        RecordStream back = new RecordStream(null);
        back.readFrom(expected);
        assertEquals(150, back.getInt(1));
        assertEquals("testing", back.getString(2));
        assertEquals(150, back.getRecord(3).getInt(1));
        assertEquals(-1, back.getInt(4));
        assertEquals(true, back.getBool(5));
        assertEquals("b", back.getStringAt(6, 1));
        assertEquals(1L << 40, back.getLong(7));
        // An absent field reads as an empty string, or as null for a record.
        assertEquals("", back.getString(9));
        assertNull(back.getRecord(9));
    }

    @Test
    public void readsGroupsAndFixedWidthFields() throws IOException {
        // 8: group {1: 1}, 9: fixed32 1, 10: fixed64 2, then a singular 1 twice: the last wins
        RecordStream rs = new RecordStream(null);
        // 0x43 and 0x44 open and close group 8 (wire types 3 and 4). 0x4d is field 9 as fixed32
        // and 0x51 is field 10 as fixed64, both little-endian.
        rs.readFrom(bytes(0x43, 0x08, 0x01, 0x44, 0x4d, 1, 0, 0, 0, 0x51, 2, 0, 0, 0, 0, 0, 0, 0, 0x08, 5, 0x08, 7));
        assertEquals(1, rs.getRecord(8).getInt(1));
        assertEquals(1, rs.getInt(9));
        assertEquals(2L, rs.getLong(10));
        assertEquals(7, rs.getInt(1));
        try {
            // The group opened by 0x43 is never closed by a matching 0x44.
            new RecordStream(null).readFrom(bytes(0x43, 0x08, 0x01));
            fail("an unclosed group must fail");
        } catch (IOException expected) {
        }
        try {
            // The length says 5 bytes, but only one follows.
            new RecordStream(null).readFrom(bytes(0x12, 0x05, 'a'));
            fail("a value longer than the message must fail");
        } catch (IOException expected) {
        }
    }

    static byte[] frame(int length, byte[] body) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        // writeInt writes the length as 4 big-endian bytes ahead of the body.
        data.writeInt(length);
        data.write(body);
        return out.toByteArray();
    }

    static byte[] deflate(byte[] data, int level) {
        // true selects raw deflate with no zlib header or checksum: the form DecodingInputStream
        // and readProto are fed here.
        Deflater deflater = new Deflater(level, true);
        deflater.setInput(data);
        deflater.finish();
        // A single deflate call has to hold the whole output, so the buffer is sized at twice the
        // input plus 64 bytes.
        byte[] buf = new byte[data.length * 2 + 64];
        int n = deflater.deflate(buf);
        deflater.end();
        byte[] out = new byte[n];
        System.arraycopy(buf, 0, out, 0, n);
        return out;
    }

    @Test
    public void readsLengthPrefixedFramesPlainAndEncoded() throws IOException {
        RecordStream first = new RecordStream(null);
        first.setString(2, "first");
        RecordStream second = new RecordStream(null);
        second.setString(2, "second");
        byte[] plain = first.toBytes();
        byte[] encoded = deflate(second.toBytes(), 9);
        ByteArrayOutputStream both = new ByteArrayOutputStream();
        both.write(frame(plain.length, plain));
        // The negative length marks this frame's body as deflated.
        both.write(frame(-encoded.length, encoded));
        // A trailing byte that must still be unread after two frames, which shows each read
        // consumed exactly one frame.
        both.write(0x7f);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(both.toByteArray()));
        assertEquals("first", Placemark.readProto(ProtoTypes.RESPONSE, in).getString(2));
        assertEquals("second", Placemark.readProto(ProtoTypes.RESPONSE, in).getString(2));
        assertEquals(0x7f, in.read());

    }

    @Test
    public void inflatesStoredFixedAndDynamicBlocks() throws IOException {
        StringBuilder text = new StringBuilder();
        long seed = 7;
        for (int i = 0; i < 40000; i++) {
            // A fixed-seed generator gives the same 40000 characters from a 9-letter alphabet on
            // every run. Its upper bits pick each letter.
            seed = seed * 6364136223846793005L + 1442695040888963407L;
            text.append("abcdefgh ".charAt((int) ((seed >>> 33) % 9)));
        }
        byte[] hello = "hello hello hello".getBytes("UTF-8");
        // level 0: a stored block; level 1 on a short text: fixed codes; level 9 on a long one: dynamic codes
        byte[][] samples = { hello, hello, text.toString().getBytes("UTF-8") };
        // Level 0 yields a stored block, level 1 on the short text fixed codes, and level 9 on the
        // long text dynamic codes.
        int[] levels = { 0, 1, 9 };
        for (int s = 0; s < samples.length; s++) {
            byte[] packed = deflate(samples[s], levels[s]);
            DecodingInputStream in = new DecodingInputStream(new ByteArrayInputStream(packed));
            assertArrayEquals("level " + levels[s], samples[s], Placemark.toByteArray(in));
        }
    }
}
