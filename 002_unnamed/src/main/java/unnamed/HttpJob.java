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
  private Dialog queue;
  public LatLng geoLocation;
  public int level;
  public boolean valid;
  public boolean forced;
  public volatile boolean queued;
  public int accuracy;
  public StorageAccess settings;
  private RecordStream payload;
  public String url;
  public String path;
  public String fragment;
  private Callback callback;
  private Page sink;
  public long retryAfter;
  public Object lock;
  private int mode;
  private HttpConnection connection;

  public int getCharWidth(char paramChar)
  {
    return 0;
  }

  public int getCharAscent(char paramChar)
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
    return this.connection.openDataInputStream();
  }

  public String getContentType()
    throws IOException
  {
    return this.connection.getHeaderField("Content-Type");
  }

  private String lastLocationKey()
  {
    return "LastLocation_" + getClass().getName();
  }

  public static void closeQuietly(Connection paramConnection)
  {
    try
    {
      if (paramConnection != null)
        paramConnection.close();
    }
    catch (IOException localIOException)
    {
    }
  }

  private static String imageKey(String paramString)
  {
    return "I_" + paramString.substring("hosted_images/".length());
  }

  /**
   * The operator's WAP gateway, host:port; the application property GatewayAddress sets another.
   */
  private static String gatewayAddress()
  {
    String str = Platform.getAppProperty("GatewayAddress");
    return str != null ? str : "10.0.0.172" + ":80";
  }

  private static int lookupNetInt(String paramString, int paramInt)
  {
    return Serializer.getInt("com.lge.net." + paramString, paramInt);
  }

  public boolean drawGlyph(char paramChar, GraphicsContext paramGraphicsContext, int paramInt1, int paramInt2)
  {
    return hasGlyph(paramChar);
  }

  public int getEventCode()
  {
    return 39;
  }

  public String getKey()
  {
    return this.url;
  }

  public boolean hasGlyph(char paramChar)
  {
    return this.url.indexOf(paramChar) >= 0;
  }

  /**
   * Fields are joined with '\004' in the order parse reads them back: geo cell, fragment, url,
   * path, location, alt location. Missing locations leave an empty field so positions stay fixed.
   */
  public void appendTo(StringBuffer paramStringBuffer)
  {
    paramStringBuffer.append(this.geoLocation.toString());
    paramStringBuffer.append('\004');
    paramStringBuffer.append(Strings.escape(this.fragment));
    paramStringBuffer.append('\004');
    paramStringBuffer.append(Strings.escape(this.url));
    paramStringBuffer.append('\004');
    paramStringBuffer.append(Strings.escape(this.path));
    paramStringBuffer.append('\004');
    if (this.location != null)
      paramStringBuffer.append(this.location.toString());
    paramStringBuffer.append('\004');
    if (this.altLocation != null)
      paramStringBuffer.append(this.altLocation.toString());
  }

  public void write(DataOutput paramDataOutput)
    throws IOException
  {
    byte[] arrayOfByte = this.payload.toBytes();
    paramDataOutput.writeInt(arrayOfByte.length);
    paramDataOutput.write(arrayOfByte);
  }

  public void setHeader(String paramString1, String paramString2)
    throws IOException
  {
    this.connection.setRequestProperty(paramString1, paramString2);
  }

  private HttpJob(boolean paramBoolean1, boolean paramBoolean2)
  {
  }

  public HttpJob(boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3)
  {
  }

  public final void notifyState(int paramInt)
  {
    synchronized (this.queue)
    {
      this.queue.onState(paramInt, this);
    }
  }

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

  public boolean read(DataInput paramDataInput)
    throws IOException
  {
    // Each entry of the response holds one resource: field 2 its name, 3 its status, 6 its bytes
    // and 7 its content type.
    RecordStream localRecordStream1 = Placemark.readProto(ProtoTypes.RESPONSE, paramDataInput);
    int i = localRecordStream1.getCount(1);
    for (int j = 0; j < i; ++j)
    {
      RecordStream localRecordStream = localRecordStream1.getEntry(1, j);
      String str = localRecordStream.getString(2);
      byte[] arrayOfByte = localRecordStream.getBytes(6);
      // Any status other than 200 marks the entry as failed; its bytes are then not cached or
      // added to the page.
      boolean bool1 = localRecordStream.getInt(3) != 200;
      if ((j == 0) && (this.callback != null))
      {
        Callback localCallback = this.callback;
        // Only the first entry is cached, and a failed one is passed as null so the callback
        // stores nothing.
        localCallback.cacheFile(this.path, bool1 ? null : arrayOfByte);
      }
      if (this.sink != null)
      {
        String str1 = localRecordStream.getString(7);
        if (str1 != null)
        {
          String str2 = str1.toLowerCase();
          // the first entry of an HTML job is the page itself
          if ((this.mode == 1) && (j == 0) && (str2.indexOf("html") != -1))
          {
            // The page itself is loaded even on a failed status, so an error body still shows; it
            // is then either shown whole or scrolled to the fragment.
            this.sink.read(new ByteArrayInputStream(arrayOfByte), "UTF-8");
            if (this.fragment == null)
              this.sink.container.scrollToIndex(2);
            else
              this.sink.scrollToAnchor(this.fragment);
          }
          else if (!bool1)
          {
            // Content types are compared lower-cased, so "Text/CSS" and "text/css" both become
            // styles.
            if (str2.equals("text/css"))
              this.sink.addStyle(str, new String(arrayOfByte, "UTF-8"));
            else if (str2.startsWith("image/"))
              this.sink.addImage(str, Platform.current().imageCodec().decode(arrayOfByte, 0, arrayOfByte.length));
            else
              this.sink.addResource(str, arrayOfByte);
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
      catch (IOException localIOException)
      {
        Log.error("Page", localIOException);
      }
    }
  }

  public HttpJob open(String paramString, boolean paramBoolean)
    throws IOException
  {
    HttpConnection localHttpConnection;
    // All opens sharing this lock are serialised, so the retry deadline is read and set by one
    // thread at a time.
    synchronized (this.lock)
    {
      // Loops rather than sleeping once, because an interrupted sleep returns early and the
      // deadline must still be met.
      while (System.currentTimeMillis() < this.retryAfter)
      {
        try
        {
          Thread.sleep(this.retryAfter - System.currentTimeMillis());
        }
        catch (InterruptedException localInterruptedException)
        {
        }
      }
      long l = System.currentTimeMillis();
      if (this.mode == 2)
      {
        // route through the operator's WAP gateway, passing the real host in a header
        int k = paramString.indexOf("//") + 2;
        int j = paramString.indexOf("/", k);
        if (j == -1)
          j = paramString.length();
        String str = paramString.substring(k, j);
        // The host part runs from just after "//" to the next "/", or to the end of a URL with no
        // path; the request path is kept after the gateway address.
        localHttpConnection = (HttpConnection)Connector.open(paramString.substring(0, k) + gatewayAddress() + paramString.substring(j), 3, true);
        // The forwarded host always carries a port, defaulting to 80 when none was given.
        if (str.indexOf(":") == -1)
          str = str + ":80";
        localHttpConnection.setRequestProperty("X-Online-Host", str);
      }
      else
      {
        localHttpConnection = (HttpConnection)Connector.open(paramString, 3, true);
      }
      // An open that took over 250 ms holds off every later open on this lock for 4 seconds; the
      // wait loop above sleeps until then.
      if (System.currentTimeMillis() - l > 250L)
        this.retryAfter = (System.currentTimeMillis() + 4000L);
    }
    // The returned job wraps only the connection; the flag picks POST when true and GET otherwise.
    return new HttpJob(localHttpConnection, paramBoolean);
  }

  public HttpJob(HttpConnection paramHttpConnection, boolean paramBoolean)
    throws IOException
  {
    this.connection = paramHttpConnection;
    String str = "GET";
    if (paramBoolean)
      str = "POST";
    paramHttpConnection.setRequestMethod(str);
  }

  public HttpJob(LatLng paramCell1, String paramString1, String paramString2, String paramString3, LatLng paramCell2, LatLng paramCell3)
  {
    this.geoLocation = paramCell1;
    this.fragment = paramString1;
    this.url = paramString2;
    this.path = paramString3;
    this.location = paramCell2;
    this.altLocation = paramCell3;
  }

  public HttpJob(Page paramPage, String paramString, int paramInt)
  {
    this.payload = new RecordStream(ProtoTypes.REQUEST_FRAME);
    this.sink = paramPage;
    this.mode = paramInt;
    this.path = paramString;
    // Everything after the first '#' is kept as the fragment and left out of the request; the full
    // string stays in path. For "a.html#top" the request gets "a.html" and fragment is "top".
    int i = paramString.indexOf('#');
    if (i != -1)
    {
      this.fragment = paramString.substring(i + 1);
      paramString = paramString.substring(0, i);
    }
    this.payload.putString(4, paramString);
  }

  // file fetch (type 39): the body of a form sent by POST travels in field 5 of the request
  public void setPostData(byte[] paramArrayOfByte)
  {
    if (paramArrayOfByte != null)
      this.payload.putBytes(5, paramArrayOfByte);
  }

  public HttpJob(String paramString)
  {
    this.url = paramString;
  }

  public HttpJob(Directions paramDirections, String paramString1, String paramString2, String paramString3)
  {
    this.fragment = paramString1;
    this.url = paramString2;
    this.path = paramString3;
  }

  public HttpJob(String paramString, Callback paramCallback)
  {
    // A null page means no HTML is rendered; results go only to the callback.
    this(null, paramString, -1);
    this.callback = paramCallback;
  }

  public HttpJob(boolean paramBoolean)
  {
    this.settings = Platform.current().storage();
  }

  public HttpJob()
  {
    this(false);
    this.lock = new Object();
    this.mode = 1;
  }

  /**
   * A saved state newer than 720000 ms (12 minutes) restores the last cell, time and mode; the
   * record is cleared afterwards whether or not it was used, so it is read at most once.
   */
  public HttpJob(Dialog paramDialog, boolean paramBoolean1, boolean paramBoolean2)
  {
    this.queued = true;
    this.lock = new Object();
    this.queue = paramDialog;
    this.valid = paramBoolean1;
    this.forced = paramBoolean2;
    // Starts expired; only a restored record or startRequest gives a real value.
    expire();
    this.geoLocation = new LatLng(0, 0);
    this.retryAfter = 0L;
    DataInput localDataInput = Serializer.read(lastLocationKey());
    if (localDataInput != null)
    {
      try
      {
        long l2 = localDataInput.readLong();
        if (System.currentTimeMillis() - l2 < 720000L)
        {
          int i = localDataInput.readInt();
          this.geoLocation = LatLng.readFrom(localDataInput);
          this.retryAfter = l2;
          this.mode = i;
        }
      }
      catch (IOException localIOException)
      {
      }
      Platform.current().storage().writeFile(lastLocationKey(), null);
    }
  }

  public boolean ensureNetworks()
  {
    if (!this.queued)
    {
      boolean bool = false;
      if (this.settings.readRecord("NetWorks") != null)
        bool = true;
      this.queued = true;
      this.valid = bool;
    }
    return this.valid;
  }

  /**
   * Writes the record when none existed yet or when the flag forces it; returns false only when it
   * already existed and was not forced.
   */
  public synchronized boolean setNetworks(boolean paramBoolean)
  {
    this.forced = true;
    if ((!ensureNetworks()) || (paramBoolean))
    {
      this.valid = true;
      this.settings.writeFile("NetWorks", new byte[] { 0 });
      return true;
    }
    return false;
  }

  public RecordStream toRecord()
  {
    RecordStream localRecordStream = new RecordStream(ProtoTypes.REQUEST);
    localRecordStream.setString(1, this.fragment);
    localRecordStream.setString(2, this.url);
    if (!Strings.isEmpty(this.path))
      localRecordStream.setString(3, this.path);
    return localRecordStream;
  }

  public StampRecord getContent()
  {
    // A cell id of -1 turns stamping off and yields a blank record.
    int i = lookupNetInt("cellid", 16);
    if (i == -1)
    {
      StampRecord.disable();
      return StampRecord.blank();
    }
    String str = System.getProperty("com.lge.net.rat");
    int j = -1;
    if (str != null)
    {
      if ("GSM".equals(str))
        j = 3;
      else
        j = 5;
    }
    return StampRecord.create(null, j, i, lookupNetInt("lac", 16), -1, lookupNetInt("cmcc", 10), lookupNetInt("cmnc", 10), lookupNetInt("hmcc", 10), lookupNetInt("hmnc", 10), -1);
  }

  public static HttpJob parse(String paramString)
  {
    // Missing trailing fields default to "" for strings and null for cells, so a record written
    // before more fields were added still parses.
    String[] arrayOfString = Strings.split(paramString, '\004');
    LatLng localCell1 = LatLng.parse(arrayOfString[0]);
    String str1 = "";
    if (arrayOfString.length > 1)
      str1 = arrayOfString[1];
    String str2 = "";
    if (arrayOfString.length > 2)
      str2 = arrayOfString[2];
    String str3 = "";
    if (arrayOfString.length > 3)
      str3 = arrayOfString[3];
    LatLng localCell2 = null;
    if (arrayOfString.length > 4)
      localCell2 = LatLng.parse(arrayOfString[4]);
    LatLng localCell3 = null;
    if (arrayOfString.length > 5)
      localCell3 = LatLng.parse(arrayOfString[5]);
    return new HttpJob(localCell1, str1, str2, str3, localCell2, localCell3);
  }

  public void run()
  {
    try
    {
      doWork();
    }
    catch (SecurityException localSecurityException)
    {
      notifyState(3);
    }
  }

  /**
   * The 44-character limit and the "hosted_images/" prefix are checked before the storage key is
   * built from the part after that prefix.
   */
  public static void requestFile(String paramString)
  {
    if (paramString.length() > 44)
      throw new IllegalArgumentException("Filename can only be 44 chars");
    if (!paramString.startsWith("hosted_images/"))
      throw new IllegalArgumentException("File not in hosted_images/");
    // A size of -1 means nothing is cached, and only then is a download queued.
    boolean bool = Platform.current().storage().getSize(imageKey(paramString)) != -1;
    if (!bool)
      ViewHost.getInstance().submit(new HttpJob(paramString, new HttpJob(false, false)));
  }

  /**
   * Starts at most one worker thread until saveState sets the flag again.
   */
  public final synchronized void startThread()
  {
    if (this.queued)
    {
      this.queued = false;
      new Thread(this).start();
    }
  }

  public void cacheFile(String paramString, byte[] paramArrayOfByte)
  {
    if (paramArrayOfByte != null)
    {
      Platform.current().storage().updateRecord(paramArrayOfByte, imageKey(paramString));
      Formatter.getInstance().clearCache(paramString);
    }
  }

  public static BitmapImage loadCachedFile(String paramString)
  {
    byte[] arrayOfByte = Platform.current().storage().readFile(imageKey(paramString));
    if (arrayOfByte != null)
      return Platform.current().imageCodec().decode(arrayOfByte, 0, arrayOfByte.length);
    return null;
  }

  /**
   * The previous cell is handed to the queue so it can compare old and new positions.
   */
  public final void startRequest(LatLng paramCell, int paramInt1, int paramInt2, int paramInt3)
  {
    LatLng localCell = this.geoLocation;
    this.geoLocation = paramCell;
    this.accuracy = paramInt1;
    this.level = paramInt2;
    this.mode = paramInt3;
    this.retryAfter = System.currentTimeMillis();
    this.valid = true;
    synchronized (this.queue)
    {
      this.queue.onState(localCell, this);
    }
  }

  public void onStart()
  {
  }

  public void onFinish()
  {
  }

  /**
   * Wakes any thread waiting on the lock before saving, then stores time, mode and cell only while
   * the state is still current.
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
      if (isExpired())
      {
        ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
        DataOutput localDataOutputStream = new DataOutputStream(localByteArrayOutputStream);
        try
        {
          localDataOutputStream.writeLong(this.retryAfter);
          localDataOutputStream.writeInt(this.mode);
          LatLng.writeTo(this.geoLocation, localDataOutputStream);
          Platform.current().storage().writeFile(lastLocationKey(), localByteArrayOutputStream.toByteArray());
        }
        catch (IOException localIOException)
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
   * 99999 is the sentinel that remainingTime and isExpired treat as no valid value.
   */
  public final void expire()
  {
    this.mode = 99999;
  }

  /**
   * A value older than 720000 ms is expired here, so reading it can change state.
   */
  public final int remainingTime()
  {
    if ((this.valid) && (System.currentTimeMillis() - this.retryAfter > 720000L))
      expire();
    if (!this.valid)
      return 99999;
    return this.mode;
  }

  public final boolean isExpired()
  {
    // Despite its name this returns true while a value is still current and false once the
    // sentinel is reached.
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
