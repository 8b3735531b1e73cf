/*
 * Stores the server's session cookie as one modified-UTF-8 string in the record named "Cookie" and
 * reads it back for requests; a read or write error is logged under "COOKIE".
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** The session cookie that the server hands out and that requests send back; kept in record "Cookie". */
public final class Cookie {

    public static String getCookie() {
        DataInputStream in = Serializer.read("Cookie");
        if (in != null) {
            try {
                // A missing record or a failed read both give null.
                return in.readUTF();
            } catch (IOException e) {
                Log.error("COOKIE", e);
            }
        }
        return null;
    }

    public static void setCookie(String value) {
        // A null value writes null data rather than an encoded string.
        byte[] data = null;
        if (value != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                new DataOutputStream(bytes).writeUTF(value);
            } catch (IOException e) {
                Log.error("COOKIE", e);
            }
            data = bytes.toByteArray();
        }
        Platform.current().storage().writeFile("Cookie", data);
    }
}
