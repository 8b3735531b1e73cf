/*
 * Part of the replacement for 002_unnamed's map server (a small local stand-in, not the real
 * server): type 39, the file fetch of HttpJob, served from a folder.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Request: int32 len + {4: string path, 5: bytes the form body of a POST}. Answer: int32 len +
 * {1: {2 name, 3 status, 6 data, 7 content type}}, one entry, the requested file.
 * <p>
 * Path mapping: a URL (http://host/a/b.html?q, or the browser's gmm: form of it) loses its scheme
 * and host, and a bare name (help12.dat, hosted_images/x.png) is taken as it is; the query is
 * dropped. The rest names a file under the folder; a name without an extension may also be a
 * .html file (m.google.com/legalnotices -> legalnotices.html), an empty one is index.html.
 * Two names are computed: help12.dat is encoded from help12.txt, and any path ending in "submit"
 * answers a form with a page built from the fields of its query, or of its POST body.
 */
final class FileFetch {

    private final File root;

    FileFetch(File root) {
        this.root = root;
    }

    byte[] answer(byte[] body) throws IOException {
        Proto request = ReplacementServer.unframe(body);
        String path = request.getString(4);
        Proto entry = fetch(path == null ? "" : path, request.getString(5));
        return ReplacementServer.frame(new Proto().add(1, entry.add(2, path)));
    }

    private Proto fetch(String path, String post) throws IOException {
        int q = path.indexOf('?');
        String query = q == -1 ? "" : path.substring(q + 1);
        String name = q == -1 ? path : path.substring(0, q);
        int scheme = name.indexOf("://");
        if (scheme != -1) {
            int slash = name.indexOf('/', scheme + 3);
            name = slash == -1 ? "" : name.substring(slash + 1);
        } else if (name.startsWith("gmm:") || name.startsWith("http:")) {
            name = name.substring(name.indexOf(':') + 1);
        }
        while (name.startsWith("/")) {
            name = name.substring(1);
        }
        if (name.contains("..")) {
            return entry(404, "text/html", page("Not found", "<p>No such name on this server.</p>"));
        }
        if (name.isEmpty() || name.endsWith("/")) {
            name += "index.html";
        }
        if (name.equals("submit") || name.endsWith("/submit")) {
            return entry(200, "text/html", post != null ? formAnswer(post, "POST") : formAnswer(query, "GET"));
        }
        File file = new File(root, name);
        if (!file.isFile() && name.lastIndexOf('.') <= name.lastIndexOf('/')) {
            file = new File(root, name + ".html");
        }
        if (name.endsWith(".dat") && !file.isFile()) {
            File text = new File(root, name.substring(0, name.length() - 4) + ".txt");
            if (text.isFile()) {
                return entry(200, "application/octet-stream", helpData(text));
            }
        }
        if (!file.isFile()) {
            return entry(404, "text/html", page("Not found", "<p>No file " + escape(name) + " on this server.</p>"));
        }
        return entry(200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
    }

    private static Proto entry(int status, String type, byte[] data) {
        return new Proto().add(3, status).add(6, data).add(7, type);
    }

    static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        if (ext.equals("html") || ext.equals("htm")) {
            return "text/html";
        } else if (ext.equals("css")) {
            return "text/css";
        } else if (ext.equals("txt")) {
            return "text/plain";
        } else if (ext.equals("png") || ext.equals("gif")) {
            return "image/" + ext;
        } else if (ext.equals("jpg") || ext.equals("jpeg")) {
            return "image/jpeg";
        }
        return "application/octet-stream";
    }

    /**
     * HelpScreen.parseHelpData's format: u16 count, then per entry a char kind and a UTF text.
     * The text file holds one entry a line, "kind text"; empty lines and lines of "#" are skipped.
     */
    static byte[] helpData(File text) throws IOException {
        List<String> lines = Files.readAllLines(text.toPath(), StandardCharsets.UTF_8);
        lines.removeIf(l -> l.trim().isEmpty() || l.startsWith("#"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(lines.size());
        for (String line : lines) {
            out.writeChar(line.charAt(0));
            out.writeUTF(line.length() > 2 ? line.substring(2) : "");
        }
        return bytes.toByteArray();
    }

    /**
     * FormInput sends the fields as name=value pairs joined by '&amp;' (Placemark.urlEncode), after
     * '?' for GET, as the request's field 5 for POST.
     */
    private static byte[] formAnswer(String query, String method) throws IOException {
        StringBuilder rows = new StringBuilder();
        for (String pair : query.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq == -1 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq == -1 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                rows.append("<li><b>").append(escape(name)).append("</b>: ").append(escape(value)).append("</li>\n");
            }
        }
        String list = rows.length() == 0 ? "<p>No fields reached the server.</p>"
                : "<p>The server received these fields by " + method + ":</p>\n<ul>\n" + rows + "</ul>";
        return page("Form received", list + "\n<p><a href=\"forms.html\">Back to the forms</a></p>");
    }

    private static byte[] page(String title, String body) {
        return ("<html><head><title>" + title + "</title></head><body>\n<h3>" + title + "</h3>\n"
                + body + "\n</body></html>\n").getBytes(StandardCharsets.UTF_8);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
