/*
 * Keeps a protocol-buffer message as a table of field numbers sorted in ascending order, each with
 * a Vector of raw wire values. Reads convert values when asked. Setters replace a field's values,
 * the add methods append to them, and getters convert the last value or an indexed one. A
 * length-delimited value is parsed into a nested RecordStream the first time it is read as a
 * message, and that parsed message replaces the bytes in the field. writeTo emits fields in tag
 * order, choosing each value's wire type from its Java class. Parsing appends to the fields
 * already held, so reading into a non-empty message merges the two.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * A protocol-buffer message kept without a schema: each field number holds its values in wire
 * form (Long for varints, long[1] for 64-bit, int[1] for 32-bit, byte[], String or RecordStream
 * for length-delimited values). Groups are accepted on input and written as nested messages.
 */
public class RecordStream {

    private final ProtoType type;

    /** Field numbers in ascending order, and for each one the Vector of its values. */
    private int[] tags = new int[0];
    /**
     * Parallel to tags: values[i] holds the values of field tags[i], and field replaces both
     * arrays together, so they always have the same length.
     */
    private Vector[] values = new Vector[0];

    public RecordStream(ProtoType type) {
        this.type = type;
    }

    // ----- field table

    private int indexOf(int tag) {
        // A linear scan, though tags is sorted. A tag appears at most once, because field inserts
        // a tag only after indexOf has missed it.
        for (int i = 0; i < tags.length; i++) {
            if (tags[i] == tag) {
                return i;
            }
        }
        return -1;
    }

    /**
     * With create false an absent tag gives null, so getters and counts never add entries to the
     * table. With create true a missing tag is inserted at its sorted place with an empty Vector.
     */
    private Vector field(int tag, boolean create) {
        int i = indexOf(tag);
        if (i >= 0) {
            return values[i];
        }
        if (!create) {
            return null;
        }
        int n = tags.length;
        int[] t = new int[n + 1];
        Vector[] v = new Vector[n + 1];
        int at = 0;
        // Finds the first entry not below tag: with tags {1, 3, 7} and tag 5, at stops at 2, and
        // the new arrays become {1, 3, 5, 7}.
        while (at < n && tags[at] < tag) {
            at++;
        }
        System.arraycopy(tags, 0, t, 0, at);
        System.arraycopy(values, 0, v, 0, at);
        System.arraycopy(tags, at, t, at + 1, n - at);
        System.arraycopy(values, at, v, at + 1, n - at);
        t[at] = tag;
        v[at] = new Vector();
        // Both arrays are swapped in only after they are fully built, so they never disagree about
        // which Vector goes with which tag.
        tags = t;
        values = v;
        return v[at];
    }

    /** Replaces the field's values; null leaves the field absent. */
    private void set(int tag, Object value) {
        // Even with a null value the tag gets an empty Vector. has then reports false, and writeTo
        // writes nothing for it.
        Vector v = field(tag, true);
        v.removeAllElements();
        if (value != null) {
            v.addElement(value);
        }
    }

    private void add(int tag, Object value) {
        field(tag, true).addElement(value);
    }

    /** The last value of a field (the one a singular field holds), or null if absent. */
    private Object last(int tag) {
        Vector v = field(tag, false);
        // A singular field whose tag was repeated in the input keeps every value; reading the last
        // one gives the protobuf rule that the last value wins.
        return v == null || v.isEmpty() ? null : v.lastElement();
    }

    private Object at(int tag, int index) {
        Vector v = field(tag, false);
        if (v == null) {
            // An absent field throws the same exception as an index past the end of a present
            // field, so callers see one failure for both cases.
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return v.elementAt(index);
    }

    // ----- presence and counts

    public boolean has(int tag) {
        // Counts values rather than table entries, so a field emptied by set with null, or by
        // setCount with 0, reads as absent.
        return getCount(tag) > 0;
    }

    public boolean hasField(int tag) {
        return has(tag);
    }

    public int getCount(int tag) {
        Vector v = field(tag, false);
        return v == null ? 0 : v.size();
    }

    public int countOf(int tag) {
        return getCount(tag);
    }

    public int count(int tag) {
        return getCount(tag);
    }

    public int countItems(int tag) {
        return getCount(tag);
    }

    /** Truncates a repeated field to its first n values. */
    public void setCount(int tag, int n) {
        Vector v = field(tag, false);
        // Only shrinks the field. When n is at or above the current count, the field is left as it
        // is.
        if (v != null && n < v.size()) {
            v.setSize(n);
        }
    }

    // ----- setters (replace the field's value)

    public void setLong(int tag, long value) {
        set(tag, new Long(value));
    }

    public void putLong(int tag, long value) {
        setLong(tag, value);
    }

    public void put(int tag, long value) {
        setLong(tag, value);
    }

    public void setInt(int tag, int value) {
        // The int is widened to a long, so a negative int becomes a negative varint: -1 is written
        // as ten bytes.
        setLong(tag, value);
    }

    public void putInt(int tag, int value) {
        setLong(tag, value);
    }

    public void setBool(int tag, boolean value) {
        // Kept as the varint 1 or 0, so getBool reads any nonzero value as true.
        setLong(tag, value ? 1 : 0);
    }

    public void putFlag(int tag, boolean value) {
        setBool(tag, value);
    }

    public void setString(int tag, String value) {
        set(tag, value);
    }

    public void putString(int tag, String value) {
        setString(tag, value);
    }

    public void put(int tag, String value) {
        setString(tag, value);
    }

    public void setBytes(int tag, byte[] value) {
        set(tag, value);
    }

    public void putBytes(int tag, byte[] value) {
        setBytes(tag, value);
    }

    public void put(int tag, byte[] value) {
        setBytes(tag, value);
    }

    public void setRecord(int tag, RecordStream value) {
        set(tag, value);
    }

    public void putMessage(int tag, RecordStream value) {
        setRecord(tag, value);
    }

    public void put(int tag, RecordStream value) {
        setRecord(tag, value);
    }

    // ----- appending to repeated fields

    public void addRecord(int tag, RecordStream value) {
        add(tag, value);
    }

    public void putRecord(int tag, RecordStream value) {
        add(tag, value);
    }

    public void putEntry(int tag, RecordStream value) {
        add(tag, value);
    }

    public void add(int tag, RecordStream value) {
        add(tag, (Object) value);
    }

    public void addString(int tag, String value) {
        add(tag, value);
    }

    public void addBytes(int tag, byte[] value) {
        add(tag, value);
    }

    public void addInt(int tag, int value) {
        add(tag, new Long(value));
    }

    /** A new empty message for field tag; the caller adds it to this one. */
    public RecordStream newRecord(int tag) {
        // The tag is not used, and the new message has no ProtoType. Until it is passed to a set
        // or add method, nothing written to it appears in this message's encoding.
        return new RecordStream(null);
    }

    public RecordStream addRecord(int tag) {
        return newRecord(tag);
    }

    public RecordStream addEntry(int tag) {
        return newRecord(tag);
    }

    // ----- getters (absent fields give 0, false, "" or null)

    private static long toLong(Object value) {
        // long[] holds a fixed64 value and int[] a fixed32 one. The int is sign-extended, so the
        // fixed32 0xFFFFFFFF reads as -1. A String or byte[] value fails the Long cast.
        if (value == null) {
            return 0;
        }
        if (value instanceof long[]) {
            return ((long[]) value)[0];
        }
        if (value instanceof int[]) {
            return ((int[]) value)[0];
        }
        return ((Long) value).longValue();
    }

    private static String toStringValue(Object value) {
        // A byte[] is decoded as UTF-8, and a RecordStream is first encoded to bytes. A failed
        // encoding lookup is rethrown as IllegalArgumentException.
        if (value == null || value instanceof String) {
            return (String) value;
        }
        try {
            return new String(toBytes(value), "UTF-8");
        } catch (IOException e) {
            throw new IllegalArgumentException(e.toString());
        }
    }

    private static byte[] toBytes(Object value) {
        // A String is re-encoded as UTF-8 on each call, so writeTo's length prefix counts bytes,
        // not chars: "é" takes 2.
        if (value == null || value instanceof byte[]) {
            return (byte[]) value;
        }
        if (value instanceof RecordStream) {
            return ((RecordStream) value).toBytes();
        }
        try {
            return ((String) value).getBytes("UTF-8");
        } catch (IOException e) {
            throw new IllegalArgumentException(e.toString());
        }
    }

    /** Parses a length-delimited value as a message and keeps the message in its place. */
    private RecordStream toRecord(int tag, int index) {
        // Both callers check that the field exists first. Storing the parsed message back at index
        // makes later reads return the same object, so edits to it are kept in the encoding. If
        // parsing fails, the bytes stay in place.
        Vector v = field(tag, false);
        Object value = v.elementAt(index);
        if (value instanceof RecordStream) {
            return (RecordStream) value;
        }
        RecordStream record = new RecordStream(null);
        try {
            record.readFrom(toBytes(value));
        } catch (IOException e) {
            throw new IllegalArgumentException(e.toString());
        }
        v.setElementAt(record, index);
        return record;
    }

    public long getLong(int tag) {
        return toLong(last(tag));
    }

    public int getInt(int tag) {
        // Keeps only the low 32 bits of the stored long.
        return (int) getLong(tag);
    }

    public boolean getBool(int tag) {
        return getLong(tag) != 0;
    }

    public int readInt(int tag) {
        return getInt(tag);
    }

    public String getString(int tag) {
        String s = toStringValue(last(tag));
        // An absent field reads as "" rather than null.
        return s == null ? "" : s;
    }

    public String readString(int tag) {
        return getString(tag);
    }

    public byte[] getBytes(int tag) {
        return toBytes(last(tag));
    }

    public RecordStream getRecord(int tag) {
        int n = getCount(tag);
        return n == 0 ? null : toRecord(tag, n - 1);
    }

    public RecordStream getMessage(int tag) {
        return getRecord(tag);
    }

    // ----- indexed getters of repeated fields

    public int getIntAt(int tag, int index) {
        return (int) toLong(at(tag, index));
    }

    public int getInt(int tag, int index) {
        return getIntAt(tag, index);
    }

    public String getStringAt(int tag, int index) {
        return toStringValue(at(tag, index));
    }

    public byte[] getBytesAt(int tag, int index) {
        return toBytes(at(tag, index));
    }

    public RecordStream getRecordAt(int tag, int index) {
        // Called first so that an absent tag throws ArrayIndexOutOfBoundsException instead of
        // failing on a null Vector in toRecord.
        at(tag, index);
        return toRecord(tag, index);
    }

    public RecordStream getRecord(int tag, int index) {
        return getRecordAt(tag, index);
    }

    public RecordStream getEntry(int tag, int index) {
        return getRecordAt(tag, index);
    }

    public RecordStream getMessageAt(int tag, int index) {
        return getRecordAt(tag, index);
    }

    public RecordStream readItem(int tag, int index) {
        return getRecordAt(tag, index);
    }

    // ----- encoding

    private static void writeVarint(OutputStream out, long value) throws IOException {
        // Each byte carries 7 bits, lowest first, with 0x80 set while more bytes follow. For 300
        // this writes 0xAC, then 0x02. The unsigned shift lets negative values end after ten
        // bytes.
        while ((value & ~0x7FL) != 0) {
            out.write((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.write((int) value);
    }

    private static void writeFixed(OutputStream out, long value, int bytes) throws IOException {
        // Little-endian: the lowest byte is written first.
        for (int i = 0; i < bytes; i++) {
            out.write((int) (value >>> (8 * i)) & 0xFF);
        }
    }

    public void writeTo(OutputStream out) throws IOException {
        for (int i = 0; i < tags.length; i++) {
            int tag = tags[i];
            Vector v = values[i];
            // The values of a repeated field are written in the order they were added or parsed.
            for (int j = 0; j < v.size(); j++) {
                Object value = v.elementAt(j);
                if (value instanceof Long) {
                    // The key is the field number shifted left by 3, ORed with the wire type:
                    // field 2 length-delimited gives 18 (0x12), and field 1 varint gives 8.
                    writeVarint(out, tag << 3);
                    writeVarint(out, ((Long) value).longValue());
                } else if (value instanceof long[]) {
                    writeVarint(out, tag << 3 | 1);
                    writeFixed(out, ((long[]) value)[0], 8);
                } else if (value instanceof int[]) {
                    writeVarint(out, tag << 3 | 5);
                    writeFixed(out, ((int[]) value)[0], 4);
                } else {
                    // byte[], String and RecordStream values all go out length-delimited. A nested
                    // message is encoded in full on each write.
                    byte[] data = toBytes(value);
                    writeVarint(out, tag << 3 | 2);
                    writeVarint(out, data.length);
                    out.write(data);
                }
            }
        }
    }

    public void write(OutputStream out) throws IOException {
        writeTo(out);
    }

    public byte[] toBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            writeTo(out);
        } catch (IOException e) {
            throw new IllegalStateException(e.toString());
        }
        return out.toByteArray();
    }

    /** The encoded size in bytes. */
    public int size() {
        // Encodes the whole message again on each call, so the cost grows with every nested
        // message.
        return toBytes().length;
    }

    public int byteLength() {
        return size();
    }

    public int getDataSize() {
        return size();
    }

    public int getEncodedSize() {
        return size();
    }

    public int getLength() {
        return size();
    }

    // ----- decoding (values are added to the fields already present)

    private static long readVarint(byte[] b, int[] pos, int end) throws IOException {
        long value = 0;
        // At most ten bytes, for shifts 0 to 63. A tenth byte that still has its continuation bit
        // set is rejected as malformed.
        for (int shift = 0; shift < 64; shift += 7) {
            if (pos[0] >= end) {
                throw new EOFException();
            }
            // The byte is sign-extended to int, but the 0x7F mask and the 0x80 test only look at
            // its low 8 bits, so the result is unaffected.
            int c = b[pos[0]++];
            value |= (long) (c & 0x7F) << shift;
            if ((c & 0x80) == 0) {
                return value;
            }
        }
        throw new IOException("Malformed varint");
    }

    private static long readFixed(byte[] b, int[] pos, int end, int bytes) throws IOException {
        // Checking the remaining length first turns a truncated fixed field into EOFException,
        // rather than an array index error.
        if (end - pos[0] < bytes) {
            throw new EOFException();
        }
        long value = 0;
        for (int i = 0; i < bytes; i++) {
            value |= (long) (b[pos[0]++] & 0xFF) << (8 * i);
        }
        return value;
    }

    /** Parses fields from b[pos..end); inside a group, stops at the group's end tag. */
    private void parse(byte[] b, int[] pos, int end, int group) throws IOException {
        while (pos[0] < end) {
            long key = readVarint(b, pos, end);
            // Field number 0 is invalid. A key too large for an int can also give a negative
            // number here, and both are rejected.
            int tag = (int) (key >>> 3);
            if (tag <= 0) {
                throw new IOException("Bad field number");
            }
            switch ((int) key & 7) {
            case 0:
                add(tag, new Long(readVarint(b, pos, end)));
                break;
            case 1:
                add(tag, new long[] { readFixed(b, pos, end, 8) });
                break;
            case 2:
                long n = readVarint(b, pos, end);
                // The length is checked against the remaining input before anything is allocated,
                // so a corrupt or negative length cannot read past end.
                if (n < 0 || n > end - pos[0]) {
                    throw new EOFException();
                }
                byte[] data = new byte[(int) n];
                System.arraycopy(b, pos[0], data, 0, data.length);
                pos[0] += data.length;
                add(tag, data);
                break;
            case 3:
                // The child reads from the same buffer and shared cursor until its matching
                // end-group key, and this loop then continues after that key.
                RecordStream child = new RecordStream(null);
                child.parse(b, pos, end, tag);
                add(tag, child);
                break;
            case 4:
                // At top level group is 0 and every tag is positive, so any end-group key there is
                // an error, as is one whose number does not match the open group.
                if (tag != group) {
                    throw new IOException("Unexpected end of group");
                }
                return;
            case 5:
                add(tag, new int[] { (int) readFixed(b, pos, end, 4) });
                break;
            default:
                throw new IOException("Bad wire type");
            }
        }
        // The input ran out inside a group before its end-group key.
        if (group != 0) {
            throw new EOFException();
        }
    }

    public void readFrom(byte[] data) throws IOException {
        // new int[1] is the shared cursor, starting at 0. Group 0 marks the top level, so the
        // whole array must consist of complete fields.
        parse(data, new int[1], data.length, 0);
    }

    /** Reads the message from the whole stream, up to its end. */
    public void read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[512];
        // Reads until read returns -1, so the stream has to end. On a connection that stays open,
        // this blocks.
        for (int n; (n = in.read(buf)) != -1;) {
            out.write(buf, 0, n);
        }
        readFrom(out.toByteArray());
    }

    /** Reads a message of exactly length bytes. */
    public void read(InputStream in, int length) throws IOException {
        byte[] data = new byte[length];
        // readFully throws EOFException if the stream ends before length bytes arrive, and nothing
        // is parsed in that case.
        new DataInputStream(in).readFully(data);
        readFrom(data);
    }

    public void readFrom(InputStream in, int length) throws IOException {
        read(in, length);
    }

    public void readFromStream(DataInputStream in, int length) throws IOException {
        read(in, length);
    }
}
