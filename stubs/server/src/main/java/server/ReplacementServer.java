/*
 * The replacement for 002_unnamed's map server: a small local stand-in, not the real server. It
 * speaks the envelope of stubs/server/PROTOCOL.md over HTTP on 127.0.0.1 and computes each answer
 * from the request (tiles, files, search, cell-id location, version check, log).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;

public class ReplacementServer {

    /** The settings whose values are file names, resolved against the settings file's folder. */
    private static final String[] PATH_KEYS = { "www", "cells", "places" };

    private final List<String> tilesServed = new ArrayList<String>();
    private final List<String> envelopes = new ArrayList<String>();
    private HttpServer http;
    private Properties settings;
    private FileFetch files;
    private Search search;
    private CellLocator cells;

    /**
     * Reads a settings file; a system property server.&lt;key&gt; overrides its key. Relative file
     * names are made absolute against the file's folder.
     */
    public static Properties settings(File file) throws IOException {
        Properties p = new Properties();
        InputStream in = new FileInputStream(file);
        try {
            p.load(in);
        } finally {
            in.close();
        }
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("server.")) {
                p.setProperty(key.substring(7), System.getProperty(key));
            }
        }
        for (String key : PATH_KEYS) {
            File f = new File(p.getProperty(key, key));
            p.setProperty(key, (f.isAbsolute() ? f : new File(file.getAbsoluteFile().getParentFile(), f.getPath())).getPath());
        }
        return p;
    }

    /** Starts serving on 127.0.0.1:port (0 = any free port) and returns the bound port. */
    public synchronized int start(int port, Properties settings) throws IOException {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        this.settings = settings;
        files = new FileFetch(new File(settings.getProperty("www", "www")));
        search = new Search(new File(settings.getProperty("places", "data/places.txt")));
        cells = new CellLocator(new File(settings.getProperty("cells", "data/cells.txt")));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Any path is accepted; the app posts to /glm/mmap.
        http.createContext("/", this::exchange);
        http.start();
        return http.getAddress().getPort();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    /** The tiles served so far, "x,y z<zoom> t<type>" each, oldest first. */
    public synchronized List<String> tilesServed() {
        return new ArrayList<String>(tilesServed);
    }

    /** The envelopes answered so far, oldest first: the types of their requests, "26,39" each. */
    public synchronized List<String> envelopes() {
        return new ArrayList<String>(envelopes);
    }

    private void exchange(HttpExchange ex) throws IOException {
        byte[] answer;
        int status = 200;
        try {
            answer = handle(readAll(ex.getRequestBody()));
        } catch (IOException e) {
            // A broken envelope fails every request of it (PROTOCOL.md).
            status = 400;
            answer = ("broken envelope: " + e).getBytes("UTF-8");
        }
        ex.getResponseHeaders().set("Content-Type", "application/binary");
        ex.sendResponseHeaders(status, answer.length);
        OutputStream out = ex.getResponseBody();
        out.write(answer);
        out.close();
    }

    /** Answers an envelope: every request in the order sent, an unknown type with n = 0. */
    byte[] handle(byte[] body) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        int version = in.readUnsignedShort();
        if (version != 1) {
            throw new IOException("protocol version " + version);
        }
        List<Object[]> requests = new ArrayList<Object[]>();
        while (in.available() > 0) {
            int type = in.readUnsignedByte();
            int n = in.readInt();
            if (n < 0 || n > in.available()) {
                throw new IOException("request of type " + type + " has a bad length " + n);
            }
            byte[] b = new byte[n];
            in.readFully(b);
            requests.add(new Object[] { type, b });
        }
        StringBuilder types = new StringBuilder();
        for (Object[] r : requests) {
            types.append(types.length() > 0 ? "," : "").append(r[0]);
        }
        synchronized (this) {
            envelopes.add(types.toString());
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(1);
        for (Object[] r : requests) {
            int type = (Integer) r[0];
            byte[] answer;
            try {
                answer = answer(type, (byte[]) r[1]);
            } catch (IOException | RuntimeException e) {
                System.err.println("replacement server: request of type " + type + " not understood: " + e);
                answer = new byte[0];
            }
            out.writeByte(type);
            out.writeInt(answer.length);
            out.write(answer);
        }
        return bytes.toByteArray();
    }

    private byte[] answer(int type, byte[] body) throws IOException {
        switch (type) {
        case 4:
            return versionCheck(body);
        case 16:
            System.out.println("Usage log: " + body.length + " bytes");
            return new byte[0];
        case 26:
            return tiles(body);
        case 30:
            return search.answer(body);
        case 39:
            return files.answer(body);
        case 41:
            return cells.answer(body);
        case 32:
            return new Directions(new File(settings.getProperty("places", "data/places.txt"))).answer(body);
        default:
            // A type with no answer here gets an empty body.
            return new byte[0];
        }
    }

    /**
     * Dialog.write sends UTF client id, UTF version; Dialog.read reads u8 kind: 0 nothing, 1 (like
     * any kind but 0, 2, 3) UTF new version, UTF info, UTF download URL; 2 the same after an int64
     * deadline; 3 UTF title, UTF message, boolean (false: the alert offers Cancel).
     */
    private byte[] versionCheck(byte[] body) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        in.readUTF();
        String version = in.readUTF();
        String latest = settings.getProperty("latestVersion", "");
        String message = settings.getProperty("message", "");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        String deadline = settings.getProperty("upgradeDeadline", "");
        if (!latest.isEmpty() && compareVersions(version, latest) < 0) {
            // with a deadline (ms since 1970) kind 2: past it the app offers only Upgrade
            out.writeByte(deadline.isEmpty() ? 1 : 2);
            if (!deadline.isEmpty()) {
                out.writeLong(Long.parseLong(deadline));
            }
            out.writeUTF(latest);
            out.writeUTF(settings.getProperty("upgradeInfo", ""));
            out.writeUTF(settings.getProperty("downloadUrl", ""));
        } else if (!message.isEmpty()) {
            out.writeByte(3);
            out.writeUTF(settings.getProperty("messageTitle", ""));
            out.writeUTF(message);
            out.writeBoolean(false);
        } else {
            out.writeByte(0);
        }
        return bytes.toByteArray();
    }

    /** Compares dotted versions part by part, numerically where both parts are numbers ("2.10" > "2.9"). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0";
            String q = i < y.length ? y[i] : "0";
            int c = p.matches("\\d+") && q.matches("\\d+") ? Long.compare(Long.parseLong(p), Long.parseLong(q)) : p.compareTo(q);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /** u16 count, count x TileKey (byte type, int x, int y, u8 zoom) -> u16 count, count x (TileKey, int len, PNG). */
    private byte[] tiles(byte[] body) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        int count = in.readUnsignedShort();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(count);
        for (int i = 0; i < count; i++) {
            byte type = in.readByte();
            int x = in.readInt();
            int y = in.readInt();
            int zoom = in.readUnsignedByte();
            byte[] png = tile(type, x, y, zoom);
            synchronized (this) {
                tilesServed.add(x + "," + y + " z" + zoom + " t" + type);
            }
            out.writeByte(type);
            out.writeInt(x);
            out.writeInt(y);
            out.writeByte(zoom);
            out.writeInt(png.length);
            out.write(png);
        }
        return bytes.toByteArray();
    }

    /** A 128x128 PNG: a tint from the key, a grid, a border and the text "x,y z&lt;zoom&gt; t&lt;type&gt;". */
    static byte[] tile(int type, int x, int y, int zoom) throws IOException {
        BufferedImage image = new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor(((x * 31 + y) * 31 + zoom) % 12 / 12f, 0.12f, 0.98f));
        g.fillRect(0, 0, 128, 128);
        g.setColor(Color.LIGHT_GRAY);
        for (int i = 32; i < 128; i += 32) {
            g.drawLine(i, 0, i, 127);
            g.drawLine(0, i, 127, i);
        }
        g.setColor(Color.DARK_GRAY);
        g.drawRect(0, 0, 127, 127);
        String text = x + "," + y + " z" + zoom + " t" + type;
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 11));
        if (g.getFontMetrics().stringWidth(text) > 120) {
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 8));
        }
        g.setColor(Color.BLACK);
        g.drawString(text, (128 - g.getFontMetrics().stringWidth(text)) / 2, 68);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The body of a request framed as int32 length + protobuf message. */
    static Proto unframe(byte[] body) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return Proto.parse(b);
    }

    /** An answer framed as int32 length + protobuf message (Placemark.readProto; never compressed). */
    static byte[] frame(Proto message) throws IOException {
        byte[] b = message.toBytes();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(b.length);
        out.write(b);
        return bytes.toByteArray();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1;) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** Arguments: [settings file] [port], in any order; default settings file server.properties. */
    public static void main(String[] args) throws IOException {
        File file = new File("server.properties");
        String port = null;
        for (String a : args) {
            if (a.matches("\\d+")) {
                port = a;
            } else {
                file = new File(a);
            }
        }
        Properties settings = settings(file);
        int bound = new ReplacementServer().start(Integer.parseInt(port != null ? port : settings.getProperty("port", "0")), settings);
        System.out.println("Replacement server: ServerAddress http://127.0.0.1:" + bound + "/glm/mmap");
    }
}
