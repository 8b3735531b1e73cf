/* Tests of the replacement server's own rules (the replacement for the app's server, not the real one). */
package server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;

public class ReplacementServerTest {

    private static byte[] hex(String s) {
        s = s.replace(" ", "");
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    @Test
    public void codecMatchesKnownBytes() throws IOException {
        Proto m = new Proto().add(1, 150).add(2, "testing").add(3, new Proto().add(1, -1)).add(4, true);
        assertArrayEquals(hex("08 9601 12 07 74657374696e67 1a 0b 08 ffffffffffffffffff01 20 01"), m.toBytes());
        // fixed32 1, fixed64 2, group 3 {1: 5}, length-delimited 4 read as a message {1: 7}
        Proto r = Proto.parse(hex("0d 01000000 11 0200000000000000 1b 0805 1c 22 02 0807"));
        assertEquals(1, r.getInt(1));
        assertEquals(2, r.getLong(2));
        assertEquals(5, r.getMessage(3).getInt(1));
        assertEquals(7, r.getMessage(4).getInt(1));
    }

    @Test
    public void envelopeAnswersInOrderAndUnknownTypesWithNothing() throws IOException {
        ReplacementServer server = new ReplacementServer();
        int port = server.start(0, ReplacementServer.settings(new File("server.properties")));
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeShort(1);
            out.writeByte(99); // unknown
            out.writeInt(2);
            out.write(new byte[] { 1, 2 });
            out.writeByte(16); // log
            out.writeInt(3);
            out.write("abc".getBytes("UTF-8"));
            out.writeByte(4); // version check: 2.10 is older than 3.0.0
            ByteArrayOutputStream v = new ByteArrayOutputStream();
            new DataOutputStream(v).writeUTF("client");
            new DataOutputStream(v).writeUTF("2.10");
            out.writeInt(v.size());
            v.writeTo(out);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(post(port, bytes.toByteArray(), 200)));
            assertEquals(1, in.readUnsignedShort());
            assertEquals(99, in.readUnsignedByte());
            assertEquals(0, in.readInt());
            assertEquals(16, in.readUnsignedByte());
            assertEquals(0, in.readInt());
            assertEquals(4, in.readUnsignedByte());
            in.readInt();
            assertEquals(1, in.readUnsignedByte());
            assertEquals("3.0.0", in.readUTF());
            assertEquals("abc", new String(server.logEntries().get(0), "UTF-8"));
            post(port, new byte[] { 0, 1, 16, 0, 0, 0, 9 }, 400); // length beyond the body
        } finally {
            server.stop();
        }
    }

    private static byte[] post(int port, byte[] body, int status) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/glm/mmap").openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(body);
        out.close();
        assertEquals(status, c.getResponseCode());
        return status == 200 ? ReplacementServer.readAll(c.getInputStream()) : null;
    }

    private static Proto search(String query, int offset, int count) throws IOException {
        // the view of Route.write, centred on Tulsa
        Proto request = new Proto().add(2, query).add(4, offset).add(5, count)
                .add(3, new Proto().add(1, new Proto().add(1, 36150000).add(2, -95990000)).add(2, 240).add(3, 320));
        byte[] answer = new Search(new File("data/places.txt")).answer(ReplacementServer.frame(request));
        return ReplacementServer.unframe(answer);
    }

    @Test
    public void searchPagesNearestFirstAndAsksWhichWhere() throws IOException {
        Proto page = search("pizza", 0, 2);
        assertEquals(0, page.getInt(1));
        assertEquals(2, page.count(8));
        assertEquals(3, page.getInt(13)); // the Tulsa ones
        assertEquals("Route 66 Pizza", page.getMessage(8, 0).getString(2));
        Proto last = search("pizza", 2, 2);
        assertEquals(2, last.getInt(11));
        assertEquals(1, last.count(8));

        Proto which = search("pizza near springfield", 0, 10);
        assertEquals(3, which.getInt(1));
        assertEquals("pizza", which.getString(3));
        assertEquals(3, which.count(8));
        String chosen = which.getMessage(8, 1).getMessage(18).getString(19);
        Proto there = search("pizza loc: " + chosen, 0, 10);
        assertEquals(0, there.getInt(1));
        assertEquals(1, there.count(8));
    }
}
