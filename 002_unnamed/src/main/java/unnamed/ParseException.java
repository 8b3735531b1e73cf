/*
 * An exception whose message combines a text, a position taken from a Bounds and an optional
 * cause, and whose stack trace prints the cause's trace after its own message.
 */
package unnamed;

public final class ParseException extends Exception {

  public Throwable cause;

  public ParseException(String s, Bounds bounds, Throwable t) {
    super(buildMessage(s, bounds, t));
    this.cause = t;
  }

  /**
   * Example: "bad token", position 7, no cause gives "bad token (position:7) ". A cause appends
   * "caused by: " and its toString. bounds must not be null.
   */
  private static String buildMessage(String string, Bounds bounds, Throwable cause) {
    StringBuffer sb = new StringBuffer();
    string = (string != null) ? (string + " ") : "";
    sb = sb.append((new StringBuffer()).append(string).append("(position:")
            .append(bounds.getPosition()).append(") ").toString());
    string = (cause != null) ? ("caused by: " + cause) : "";
    string = sb.append(string).toString();
    return string;
  }

  public void printStackTrace() {
    if (cause == null) {
      super.printStackTrace();
    } else {
      // Holding System.err keeps both prints together only against other code that also locks
      // System.err.
      synchronized (System.err) {
        System.err.println((new StringBuffer())
                .append(super.getMessage()).append("; nested exception is:").toString());
        cause.printStackTrace();
      }
    }

  }
}
