/*
 * Serializes itself as a Directions record of type 2, with version 1 and flags 0.
 */
package unnamed;

import java.io.DataOutput;

public final class ResponseWriter extends Directions {

  public int getVersion() {
    return 1;
  }

  public int getFlags() {
    return 0;
  }

  /**
   * Writes a 4-byte length and then the bytes. Any failure, including a checked IOException,
   * leaves unchecked through sneakyThrow.
   */
  public void writeTo(DataOutput out) {
    try {
      RecordStream stream = newRecord(2);
      out.writeInt(stream.getLength());
      out.write(stream.toBytes());
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  public ResponseWriter(RemoteIconCache cache) {
    super(cache);
  }

  public ResponseWriter(ScreenHost host) {
    super(host, null);
  }

  // rethrows checked exceptions without declaring them
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
