/*
 * Wraps an HttpConnection that is opened either directly or through a gateway, and holds back
 * further opens for a while after a slow one. It builds a request frame for a page path, then
 * reads a batched response into a Page or hands the first entry to a cache callback, which stores
 * hosted images in platform storage. It also turns location records into '\004'-separated text and
 * back. A last location, with its time and mode, is saved to storage and restored on construction
 * if it is recent enough. Network permission is tracked through a "NetWorks" storage marker.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class HttpJob
  implements ContentHolder, GlyphProvider, Callback, Persistent, Runnable
{
  public LatLng location;
  public LatLng altLocation;
  /**
   * Gets state callbacks through onState, and every call into it holds its monitor, so notifyState
   * and startRequest never report at the same time.
   */
  private Dialog queue;
  public LatLng geoLocation;
  public int level;
  public boolean valid;
  public boolean forced;
  /**
   * startThread and saveState flip this while holding this object's monitor; ensureNetworks uses
   * it as its already-checked flag.
   */
  public volatile boolean queued;
  public int accuracy;
  public StorageAccess settings;
  private RecordStream payload;
  public String url;
  public String path;
  public String fragment;
  private Callback callback;
  private Page sink;
  /**
   * A millisecond timestamp: open waits until it has passed, while startRequest, remainingTime and
   * the saved location use it as the time of the last startRequest.
   */
  public long retryAfter;
  /**
   * Monitor that open holds while waiting and opening, so opens run one at a time; saveState calls
   * notifyAll on it.
   */
  public Object lock;
  /**
   * 1 opens URLs directly and treats a first HTML entry as the page; 2 routes through the gateway;
   * expire stores 99999 here and remainingTime returns it.
   */
  private int mode;
  private HttpConnection connection;

  public int getCharWidth(char c)
  {
    return 0;
  }

  public int getCharAscent(char c)
  {
    return 0;
  }

  public boolean isPressed()
  {
    return false;
  }

  public boolean isBold()
  {
    return false;
  }

  public boolean isVisible()
  {
    return true;
  }

  public boolean isEnabled()
  {
    return true;
  }

  public boolean isAlive()
  {
    return true;
  }

  public String getFragmentName()
  {
    return null;
  }

  public String getUrl()
  {
    return this.url;
  }

  public boolean isForced()
  {
    return this.forced;
  }

  static
  {
    String[] arrayOfString = { "TLS", "SSL" };
  }

  public void doWork()
  {
  }

  public DataInputStream openInput()
    throws IOException
  {
    // Needs the connection set by the HttpConnection constructor, which open uses; the same holds
    // for every connection method in this class.
    return this.connection.openDataInputStream();
  }

  public String getContentType()
    throws IOException
  {
    return this.connection.getHeaderField("Content-Type");
  }

  /**
   * Built from the runtime class name, so each subclass keeps its own saved record.
   */
  private String lastLocationKey()
  {
    return "LastLocation_" + getClass().getName();
  }

  /**
   * Accepts null and drops any IOException from close.
   */
  public static void closeQuietly(Connection connection)
  {
    try
    {
      if (connection != null)
        connection.close();
    }
    catch (IOException e)
    {
    }
  }

  /**
   * Expects a path with the "hosted_images/" prefix, which requestFile checks; e.g.
   * "hosted_images/a.png" gives the key "I_a.png".
   */
  private static String imageKey(String path)
  {
    return "I_" + path.substring("hosted_images/".length());
  }

  /**
   * The operator's WAP gateway, host:port; the application property GatewayAddress sets another.
   */
  private static String gatewayAddress()
  {
    String str = Platform.getAppProperty("GatewayAddress");
    return str != null ? str : "10.0.0.172" + ":80";
  }

  /**
   * Reads a system property under a fixed prefix as an int in the given radix; getContent treats
   * -1 as "no cell".
   */
  private static int lookupNetInt(String name, int radix)
  {
    return Serializer.getInt("com.lge.net." + name, radix);
  }

  public boolean drawGlyph(char c, GraphicsContext g, int x, int y)
  {
    return hasGlyph(c);
  }

  public int getEventCode()
  {
    return 39;
  }

  public String getKey()
  {
    return this.url;
  }

  /**
   * True when the character occurs in url; drawGlyph returns this result without drawing anything.
   */
  public boolean hasGlyph(char c)
  {
    return this.url.indexOf(c) >= 0;
  }

  /**
   * Writes six '\004'-separated fields in the order that parse reads them; a null location or
   * altLocation leaves its field empty, and geoLocation must not be null.
   */
  public void appendTo(StringBuffer buffer)
  {
    buffer.append(this.geoLocation.toString());
    buffer.append('\004');
    buffer.append(Strings.escape(this.fragment));
    buffer.append('\004');
    buffer.append(Strings.escape(this.url));
    buffer.append('\004');
    buffer.append(Strings.escape(this.path));
    buffer.append('\004');
    if (this.location != null)
      buffer.append(this.location.toString());
    buffer.append('\004');
    if (this.altLocation != null)
      buffer.append(this.altLocation.toString());
  }

  /**
   * Length-prefixed: an int byte count, then the encoded request frame.
   */
  public void write(DataOutput out)
    throws IOException
  {
    byte[] bytes = this.payload.toBytes();
    out.writeInt(bytes.length);
    out.write(bytes);
  }

  public void setHeader(String name, String value)
    throws IOException
  {
    this.connection.setRequestProperty(name, value);
  }

  private HttpJob(boolean paramBoolean1, boolean paramBoolean2)
  {
  }

  public HttpJob(boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3)
  {
  }

  public final void notifyState(int state)
  {
    synchronized (this.queue)
    {
      this.queue.onState(state, this);
    }
  }

  /**
   * Flips between 1 and 2 only on a supported platform when not forced; any other mode value
   * becomes 2.
   */
  public void toggleMode()
  {
    if ((Platform.isSupported()) && (!this.forced))
    {
      if (this.mode == 2)
        this.mode = 1;
      else
        this.mode = 2;
    }
  }

  /**
   * Each response entry carries a name (2), a status (3), a body (6) and a content type (7). Only
   * the first entry reaches the callback. The page sink takes the first HTML entry in mode 1 even
   * when it failed, and takes any other entry only when its status is 200. Entries with no content
   * type are skipped for the sink.
   */
  public boolean read(DataInput in)
    throws IOException
  {
    RecordStream response = Placemark.readProto(ProtoTypes.RESPONSE, in);
    int count = response.getCount(1);
    for (int j = 0; j < count; ++j)
    {
      RecordStream entry = response.getEntry(1, j);
      String name = entry.getString(2);
      byte[] data = entry.getBytes(6);
      // Any status but 200 counts as a failure, so the callback gets null data.
      boolean failed = entry.getInt(3) != 200;
      if ((j == 0) && (this.callback != null))
      {
        this.callback.cacheFile(this.path, failed ? null : data);
      }
      if (this.sink != null)
      {
        String contentType = entry.getString(7);
        if (contentType != null)
        {
          String type = contentType.toLowerCase();
          // the first entry of an HTML job is the page itself
          if ((this.mode == 1) && (j == 0) && (type.indexOf("html") != -1))
          {
            this.sink.read(new ByteArrayInputStream(data), "UTF-8");
            // Without a fragment the page's container scrolls to index 2; otherwise it scrolls to
            // the named anchor.
            if (this.fragment == null)
              this.sink.container.scrollToIndex(2);
            else
              this.sink.scrollToAnchor(this.fragment);
          }
          else if (!failed)
          {
            if (type.equals("text/css"))
              this.sink.addStyle(name, new String(data, "UTF-8"));
            else if (type.startsWith("image/"))
              this.sink.addImage(name, Platform.current().imageCodec().decode(data, 0, data.length));
            else
              this.sink.addResource(name, data);
          }
        }
      }
    }
    return true;
  }

  // the envelope failed: the callback is told as of a failed answer; a page says it could not be loaded
  public void fail()
  {
    if (this.callback != null)
      this.callback.cacheFile(this.path, null);
    if ((this.sink != null) && (this.mode == 1))
    {
      // not loaded: opening it again asks for it again
      this.sink.loaded = false;
      try
      {
        this.sink.read(new ByteArrayInputStream(("<html><body>" + Platform.getString(192) + "</body></html>").getBytes("UTF-8")), "UTF-8");
      }
      catch (IOException e)
      {
        Log.error("Page", e);
      }
    }
  }

  public HttpJob open(String url, boolean post)
    throws IOException
  {
    HttpConnection connection;
    synchronized (this.lock)
    {
      // Looping rechecks the clock after an interrupt or an early wake-up, and the lock stays held
      // while sleeping, so other opens wait behind this one.
      while (System.currentTimeMillis() < this.retryAfter)
      {
        try
        {
          Thread.sleep(this.retryAfter - System.currentTimeMillis());
        }
        catch (InterruptedException e)
        {
        }
      }
      long start = System.currentTimeMillis();
      if (this.mode == 2)
      {
        // route through the operator's WAP gateway, passing the real host in a header
        int hostStart = url.indexOf("//") + 2;
        int hostEnd = url.indexOf("/", hostStart);
        if (hostEnd == -1)
          hostEnd = url.length();
        String host = url.substring(hostStart, hostEnd);
        // The host part runs from just after "//" to the next "/", or to the end of a URL with no
        // path; the request path is kept after the gateway address.
        connection = (HttpConnection)Connector.open(url.substring(0, hostStart) + gatewayAddress() + url.substring(hostEnd), 3, true);
        // A host with no port gets ":80"; e.g. "a.b" becomes "a.b:80", while "a.b:8080" stays as
        // it is.
        if (host.indexOf(":") == -1)
          host = host + ":80";
        connection.setRequestProperty("X-Online-Host", host);
      }
      else
      {
        // Mode 3 is Connector.READ_WRITE, and the last argument asks for timeout exceptions.
        connection = (HttpConnection)Connector.open(url, 3, true);
      }
      // An open that took over 250 ms delays the next ones for 4 s; e.g. a call that started at
      // 1000 and ends at 1300 sets retryAfter to 5300.
      if (System.currentTimeMillis() - start > 250L)
        this.retryAfter = (System.currentTimeMillis() + 4000L);
    }
    return new HttpJob(connection, post);
  }

  public HttpJob(HttpConnection connection, boolean post)
    throws IOException
  {
    this.connection = connection;
    String method = "GET";
    if (post)
      method = "POST";
    connection.setRequestMethod(method);
  }

  public HttpJob(LatLng geoLocation, String fragment, String url, String path, LatLng location, LatLng altLocation)
  {
    this.geoLocation = geoLocation;
    this.fragment = fragment;
    this.url = url;
    this.path = path;
    this.location = location;
    this.altLocation = altLocation;
  }

  /**
   * The request frame gets the path without any "#fragment"; e.g. "a/b#top" gives fragment "top"
   * and field 4 "a/b", while this.path keeps "a/b#top".
   */
  public HttpJob(Page page, String path, int mode)
  {
    this.payload = new RecordStream(ProtoTypes.REQUEST_FRAME);
    this.sink = page;
    this.mode = mode;
    this.path = path;
    int hash = path.indexOf('#');
    if (hash != -1)
    {
      this.fragment = path.substring(hash + 1);
      path = path.substring(0, hash);
    }
    this.payload.putString(4, path);
  }

  // file fetch (type 39): the body of a form sent by POST travels in field 5 of the request
  public void setPostData(byte[] data)
  {
    if (data != null)
      this.payload.putBytes(5, data);
  }

  public HttpJob(String url)
  {
    this.url = url;
  }

  public HttpJob(Directions directions, String fragment, String url, String path)
  {
    this.fragment = fragment;
    this.url = url;
    this.path = path;
  }

  /**
   * No page sink and mode -1, so read and fail only report to the callback.
   */
  public HttpJob(String path, Callback callback)
  {
    this(null, path, -1);
    this.callback = callback;
  }

  public HttpJob(boolean paramBoolean)
  {
    this.settings = Platform.current().storage();
  }

  /**
   * Starts in mode 1, opening URLs directly.
   */
  public HttpJob()
  {
    this(false);
    this.lock = new Object();
    this.mode = 1;
  }

  /**
   * Restores the saved location if it was written less than 720000 ms (12 minutes) ago, then
   * deletes the record whether or not it was used, so it is read at most once.
   */
  public HttpJob(Dialog queue, boolean valid, boolean forced)
  {
    this.queued = true;
    this.lock = new Object();
    this.queue = queue;
    this.valid = valid;
    this.forced = forced;
    // Sets mode to 99999 before any restore, so a missing or stale record leaves this state
    // expired.
    expire();
    this.geoLocation = new LatLng(0, 0);
    this.retryAfter = 0L;
    DataInput in = Serializer.read(lastLocationKey());
    if (in != null)
    {
      try
      {
        long time = in.readLong();
        if (System.currentTimeMillis() - time < 720000L)
        {
          int mode = in.readInt();
          this.geoLocation = LatLng.readFrom(in);
          this.retryAfter = time;
          this.mode = mode;
        }
      }
      catch (IOException e)
      {
      }
      Platform.current().storage().writeFile(lastLocationKey(), null);
    }
  }

  /**
   * Reads the marker only while queued is false, then caches the result in valid for later calls.
   */
  public boolean ensureNetworks()
  {
    if (!this.queued)
    {
      boolean works = false;
      if (this.settings.readRecord("NetWorks") != null)
        works = true;
      this.queued = true;
      this.valid = works;
    }
    return this.valid;
  }

  /**
   * Writes the marker when networks are not yet allowed or when force is set, and returns whether
   * it wrote.
   */
  public synchronized boolean setNetworks(boolean force)
  {
    this.forced = true;
    if ((!ensureNetworks()) || (force))
    {
      this.valid = true;
      this.settings.writeFile("NetWorks", new byte[] { 0 });
      return true;
    }
    return false;
  }

  /**
   * Field 3 is left out when path is empty.
   */
  public RecordStream toRecord()
  {
    RecordStream record = new RecordStream(ProtoTypes.REQUEST);
    record.setString(1, this.fragment);
    record.setString(2, this.url);
    if (!Strings.isEmpty(this.path))
      record.setString(3, this.path);
    return record;
  }

  /**
   * A cell id of -1 disables stamping and returns a blank record. Otherwise the radio type is 3
   * for "GSM", 5 for any other value, and -1 when the property is missing; lac is read as hex, and
   * the country and network codes as decimal.
   */
  public StampRecord getContent()
  {
    int cellId = lookupNetInt("cellid", 16);
    if (cellId == -1)
    {
      StampRecord.disable();
      return StampRecord.blank();
    }
    String rat = System.getProperty("com.lge.net.rat");
    int radioType = -1;
    if (rat != null)
    {
      if ("GSM".equals(rat))
        radioType = 3;
      else
        radioType = 5;
    }
    return StampRecord.create(null, radioType, cellId, lookupNetInt("lac", 16), -1, lookupNetInt("cmcc", 10), lookupNetInt("cmnc", 10), lookupNetInt("hmcc", 10), lookupNetInt("hmnc", 10), -1);
  }

  /**
   * Missing trailing fields default to "" for strings and null for the two locations; fields[0]
   * must be present.
   */
  public static HttpJob parse(String text)
  {
    String[] fields = Strings.split(text, '\004');
    LatLng geoLocation = LatLng.parse(fields[0]);
    String fragment = "";
    if (fields.length > 1)
      fragment = fields[1];
    String url = "";
    if (fields.length > 2)
      url = fields[2];
    String path = "";
    if (fields.length > 3)
      path = fields[3];
    LatLng location = null;
    if (fields.length > 4)
      location = LatLng.parse(fields[4]);
    LatLng altLocation = null;
    if (fields.length > 5)
      altLocation = LatLng.parse(fields[5]);
    return new HttpJob(geoLocation, fragment, url, path, location, altLocation);
  }

  /**
   * A SecurityException from doWork becomes state 3 on the queue; any other exception propagates.
   */
  public void run()
  {
    try
    {
      doWork();
    }
    catch (SecurityException e)
    {
      notifyState(3);
    }
  }

  /**
   * Rejects a path longer than 44 characters or one outside "hosted_images/", and submits a fetch
   * only when no stored image exists for its key.
   */
  public static void requestFile(String path)
  {
    if (path.length() > 44)
      throw new IllegalArgumentException("Filename can only be 44 chars");
    if (!path.startsWith("hosted_images/"))
      throw new IllegalArgumentException("File not in hosted_images/");
    if (Platform.current().storage().getSize(imageKey(path)) == -1)
      ViewHost.getInstance().submit(new HttpJob(path, new HttpJob(false, false)));
  }

  /**
   * Synchronized with the queued flag, so each time the flag is set only one worker thread starts.
   */
  public final synchronized void startThread()
  {
    if (this.queued)
    {
      this.queued = false;
      new Thread(this).start();
    }
  }

  /**
   * Null data, from a failed fetch, keeps whatever is already cached; new data replaces it and
   * clears the formatter's cache for that path.
   */
  public void cacheFile(String path, byte[] data)
  {
    if (data != null)
    {
      Platform.current().storage().updateRecord(data, imageKey(path));
      Formatter.getInstance().clearCache(path);
    }
  }

  public static BitmapImage loadCachedFile(String path)
  {
    byte[] data = Platform.current().storage().readFile(imageKey(path));
    if (data != null)
      return Platform.current().imageCodec().decode(data, 0, data.length);
    return null;
  }

  /**
   * Stamps the current time into retryAfter and marks the state valid, then hands the previous
   * location to the queue.
   */
  public final void startRequest(LatLng geoLocation, int accuracy, int level, int mode)
  {
    LatLng previous = this.geoLocation;
    this.geoLocation = geoLocation;
    this.accuracy = accuracy;
    this.level = level;
    this.mode = mode;
    this.retryAfter = System.currentTimeMillis();
    this.valid = true;
    synchronized (this.queue)
    {
      this.queue.onState(previous, this);
    }
  }

  public void onStart()
  {
  }

  public void onFinish()
  {
  }

  /**
   * Runs once per queued reset, wakes any thread waiting on lock, and saves time, mode and
   * location in the order the constructor reads them back.
   */
  public final synchronized void saveState()
  {
    if (!this.queued)
    {
      this.queued = true;
      synchronized (this.lock)
      {
        this.lock.notifyAll();
      }
      onStart();
      // Saves only when remainingTime is below 99999, i.e. while the state is still current.
      if (isExpired())
      {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutput out = new DataOutputStream(bytes);
        try
        {
          out.writeLong(this.retryAfter);
          out.writeInt(this.mode);
          LatLng.writeTo(this.geoLocation, out);
          Platform.current().storage().writeFile(lastLocationKey(), bytes.toByteArray());
        }
        catch (IOException e)
        {
        }
      }
    }
  }

  public final void shutdown()
  {
    saveState();
  }

  /**
   * 99999 is the sentinel that remainingTime and isExpired compare against.
   */
  public final void expire()
  {
    this.mode = 99999;
  }

  /**
   * A valid state more than 720000 ms past retryAfter is expired first; an invalid one reports
   * 99999, and otherwise the mode is returned.
   */
  public final int remainingTime()
  {
    if ((this.valid) && (System.currentTimeMillis() - this.retryAfter > 720000L))
      expire();
    if (!this.valid)
      return 99999;
    return this.mode;
  }

  /**
   * True when remainingTime is below 99999, that is, when there is a current state.
   */
  public final boolean isExpired()
  {
    if (remainingTime() >= 99999)
      return false;
    return true;
  }

  public DataOutputStream openOutput()
    throws IOException
  {
    return this.connection.openDataOutputStream();
  }

  public void close()
    throws IOException
  {
    this.connection.close();
  }

  public int getResponseCode()
    throws IOException
  {
    return this.connection.getResponseCode();
  }

  public long getLength()
  {
    return this.connection.getLength();
  }
}
