package unnamed;

/** Serves several uses; a comment heads each group of members. */
public class Log {
    // event log as dialogs and menus call it
    /** Events not yet sent: {Short type, String action, String params}. */
    private static final java.util.Vector pending = new java.util.Vector();

    /** Keeps the event for the next upload; 20 waiting events are sent at once. */
    public static void write(short type, String action, String params) {
        synchronized (pending) {
            pending.addElement(new Object[] { new Short(type), action, params });
            if (pending.size() < 20) {
                return;
            }
        }
        new Log().flush();
    }

    public static void log(short type, String action, String params) {
        write(type, action, params);
    }

    public static void event(short type, String action, String params) {
        write(type, action, params);
    }

    public static void logEvent(short type, String action, String params) {
        write(type, action, params);
    }

    /** Joins key=value pairs into one parameter string. */
    public static String join(String[] pairs) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < pairs.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(pairs[i]);
        }
        return sb.toString();
    }

    public static String encodeParams(String[] pairs) {
        return join(pairs);
    }

    public static String format(String[] pairs) {
        return join(pairs);
    }

    /** Reports the error under tag on the error output. */
    public static void error(String tag, Throwable t) {
        System.err.println(tag + ": " + t);
    }

    // event log without parameters (navigation, help)
    public static void write(short type, String action) {
        write(type, action, null);
    }

    // the event log as a notifier, as the directions files flush it
    /**
     * Sends the waiting events as one usage-log request (type 16): u16 count, then per event
     * short type, UTF action, UTF params ("" for none).
     */
    public void flush() {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        synchronized (pending) {
            if (pending.isEmpty()) {
                return;
            }
            java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
            try {
                out.writeShort(pending.size());
                for (int i = 0; i < pending.size(); i++) {
                    Object[] event = (Object[]) pending.elementAt(i);
                    out.writeShort(((Short) event[0]).shortValue());
                    out.writeUTF(event[1] != null ? (String) event[1] : "");
                    out.writeUTF(event[2] != null ? (String) event[2] : "");
                }
            } catch (java.io.IOException e) {
                error("LOG", e);
            }
            pending.removeAllElements();
        }
        ViewHost.getInstance().write(16, bytes.toByteArray(), false, false);
    }
}
