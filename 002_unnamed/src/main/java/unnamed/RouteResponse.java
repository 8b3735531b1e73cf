/*
 * Reads and writes route directions as a Directions record of type 0, with version 1 and flags 0.
 * read builds an instance on a given icon cache and fills it from a RecordStream. writeTo emits a
 * 4-byte length followed by the record bytes.
 */
package unnamed;

import java.io.DataOutput;
import java.io.IOException;

public final class RouteResponse extends Directions {

  public RouteResponse(RemoteIconCache cache) {
    super(cache);
  }

  public RouteResponse(ScreenHost host) {
    super(host, null);
  }

  /**
   * Any Throwable, including a checked IOException from out, is rethrown undeclared through
   * sneakyThrow.
   */
  public void writeTo(DataOutput out) {
    try {
      RecordStream stream = newRecord(0);
      out.writeInt(stream.getLength());
      out.write(stream.toBytes());
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  public int getFrameCount() {
    return getHeader().frameCount;
  }

  /** The route starts at the current location, so it follows it. */
  public boolean isTracking() {
    return isLoaded();
  }

  public int getVersion() {
    return 1;
  }

  public int getFlags() {
    return 0;
  }

  /**
   * When readFrom returns false, the IOException raised here still reaches callers, unchecked,
   * through sneakyThrow, so they must catch Throwable or IOException explicitly.
   */
  public static RouteResponse read(RecordStream in, RemoteIconCache cache) {
    try {
      final RouteResponse response = new RouteResponse(cache);
      if (response.readFrom(in)) {
        return response;
      } else {
        throw new IOException("Malformed directions stream.");
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  // rethrows checked exceptions without declaring them
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
