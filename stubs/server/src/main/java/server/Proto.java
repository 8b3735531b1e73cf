/*
 * Part of the replacement for 002_unnamed's map server (a small local stand-in, not the real
 * server). A schema-less protocol-buffer message: field number -> values, standard wire format.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Values are kept as read: Long for varint, fixed64 and fixed32, byte[] for length-delimited
 * values (read as a string or a message on demand), Proto for groups. It writes varints (numbers
 * and booleans) and length-delimited values (strings, bytes, messages), fields in ascending order.
 */
final class Proto {

    private final Map<Integer, List<Object>> fields = new TreeMap<Integer, List<Object>>();

    static Proto parse(byte[] b) throws IOException {
        Proto p = new Proto();
        p.parse(b, new int[1], b.length, 0);
        return p;
    }

    /** Adds a value: Number or Boolean as a varint, String, byte[] or Proto length-delimited; null is skipped. */
    Proto add(int field, Object value) {
        if (value != null) {
            List<Object> v = fields.get(field);
            if (v == null) {
                fields.put(field, v = new ArrayList<Object>());
            }
            v.add(value instanceof Boolean ? Long.valueOf((Boolean) value ? 1 : 0)
                    : value instanceof Number ? Long.valueOf(((Number) value).longValue()) : value);
        }
        return this;
    }

    int count(int field) {
        List<Object> v = fields.get(field);
        return v == null ? 0 : v.size();
    }

    boolean has(int field) {
        return count(field) > 0;
    }

    private Object get(int field, int index) {
        return index >= 0 && index < count(field) ? fields.get(field).get(index) : null;
    }

    /** The last value of a number field (the one a singular field holds), or 0. */
    long getLong(int field) {
        Object o = get(field, count(field) - 1);
        return o instanceof Long ? (Long) o : 0;
    }

    int getInt(int field) {
        return (int) getLong(field);
    }

    String getString(int field) {
        Object o = get(field, count(field) - 1);
        return o == null ? null : new String(bytes(o), StandardCharsets.UTF_8);
    }

    Proto getMessage(int field) throws IOException {
        return getMessage(field, count(field) - 1);
    }

    /** The message at index of the field, or null if there is none. */
    Proto getMessage(int field, int index) throws IOException {
        Object o = get(field, index);
        return o == null || o instanceof Proto ? (Proto) o : parse(bytes(o));
    }

    private static byte[] bytes(Object o) {
        return o instanceof byte[] ? (byte[]) o
                : o instanceof Proto ? ((Proto) o).toBytes() : o.toString().getBytes(StandardCharsets.UTF_8);
    }

    byte[] toBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<Integer, List<Object>> e : fields.entrySet()) {
            for (Object o : e.getValue()) {
                if (o instanceof Long) {
                    varint(out, e.getKey() << 3);
                    varint(out, (Long) o);
                } else {
                    byte[] b = bytes(o);
                    varint(out, e.getKey() << 3 | 2);
                    varint(out, b.length);
                    out.write(b, 0, b.length);
                }
            }
        }
        return out.toByteArray();
    }

    private static void varint(ByteArrayOutputStream out, long v) {
        for (; (v & ~0x7FL) != 0; v >>>= 7) {
            out.write((int) (v & 0x7F) | 0x80);
        }
        out.write((int) v);
    }

    private static long readVarint(byte[] b, int[] pos, int end) throws IOException {
        long v = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            if (pos[0] >= end) {
                throw new EOFException("truncated varint");
            }
            int c = b[pos[0]++];
            v |= (long) (c & 0x7F) << shift;
            if ((c & 0x80) == 0) {
                return v;
            }
        }
        throw new IOException("malformed varint");
    }

    private static long readFixed(byte[] b, int[] pos, int end, int n) throws IOException {
        if (end - pos[0] < n) {
            throw new EOFException("truncated fixed value");
        }
        long v = 0;
        for (int i = 0; i < n; i++) {
            v |= (long) (b[pos[0]++] & 0xFF) << (8 * i);
        }
        return n == 4 ? (int) v : v;
    }

    /** Reads fields from b[pos..end); inside a group (group = its field number) up to its end tag. */
    private void parse(byte[] b, int[] pos, int end, int group) throws IOException {
        while (pos[0] < end) {
            long key = readVarint(b, pos, end);
            int field = (int) (key >>> 3);
            if (field <= 0) {
                throw new IOException("bad field number " + field);
            }
            switch ((int) key & 7) {
            case 0:
                add(field, readVarint(b, pos, end));
                break;
            case 1:
                add(field, readFixed(b, pos, end, 8));
                break;
            case 2:
                long n = readVarint(b, pos, end);
                if (n < 0 || n > end - pos[0]) {
                    throw new EOFException("truncated field " + field);
                }
                byte[] data = new byte[(int) n];
                System.arraycopy(b, pos[0], data, 0, data.length);
                pos[0] += data.length;
                add(field, data);
                break;
            case 3:
                Proto child = new Proto();
                child.parse(b, pos, end, field);
                add(field, child);
                break;
            case 4:
                if (field != group) {
                    throw new IOException("unexpected end of group " + field);
                }
                return;
            case 5:
                add(field, readFixed(b, pos, end, 4));
                break;
            default:
                throw new IOException("bad wire type " + (key & 7));
            }
        }
        if (group != 0) {
            throw new EOFException("unterminated group " + group);
        }
    }
}
