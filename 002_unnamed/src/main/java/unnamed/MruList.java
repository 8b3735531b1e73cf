package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class MruList
  implements Saveable
{
  public final Vector items = new Vector();
  private final String key;
  private boolean loaded;
  public final int maxSize;
  private static final Hashtable cache = new Hashtable();

  /**
   * Lists are shared by name; the constructor registers each new one here and with the serializer.
   */
  public static MruList find(String paramString)
  {
    return (MruList)cache.get(paramString);
  }

  public MruList(String paramString, int paramInt)
  {
    if (paramInt < 1)
      throw new IllegalArgumentException("maxSize < 1: " + paramInt);
    // Stored under "MRUMemory_" plus the name, while the cache key is the bare name.
    this.key = ("MRUMemory_" + paramString);
    this.maxSize = paramInt;
    Serializer.register(this);
    cache.put(paramString, this);
  }

  private MruList(String paramString, int paramInt, boolean paramBoolean)
  {
    this(paramString, paramInt);
  }

  public final void save()
  {
    try
    {
      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
      DataOutputStream localDataOutputStream = new DataOutputStream(localByteArrayOutputStream);
      writeItems(localDataOutputStream);
      byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();
      Platform.current().storage().writeFile(this.key, arrayOfByte);
    }
    catch (IOException localIOException)
    {
      Log.error("MEMORY", localIOException);
    }
  }

  public final void load()
  {
    // The flag is set before reading, so a failing read is not retried until reset.
    if (this.loaded)
      return;
    this.loaded = true;
    try
    {
      DataInputStream localDataInputStream = (DataInputStream)Serializer.read(this.key);
      if (localDataInputStream != null)
        readItems(localDataInputStream);
    }
    catch (IOException localIOException)
    {
      // unreadable record: drop it and start empty
      Log.error("MEMORY", localIOException);
      this.loaded = true;
      Platform.current().storage().writeFile(this.key, null);
      this.items.removeAllElements();
    }
  }

  public void writeItems(DataOutputStream paramDataOutputStream)
    throws IOException
  {
    RecordStream localRecordStream1 = new RecordStream(ProtoTypes.LIST);
    for (int i = 0; i < size(); ++i)
    {
      RecordStream localRecordStream2 = localRecordStream1.addEntry(1);
      RouteOptions localRouteOptions = (RouteOptions)this.items.elementAt(i);
      localRecordStream2.setRecord(2, Route.buildRequestFromOptions(localRouteOptions));
      localRecordStream2.putString(3, localRouteOptions.getQuery());
      localRecordStream2.putInt(4, localRouteOptions.kind);
      localRecordStream1.putEntry(1, localRecordStream2);
    }
    paramDataOutputStream.writeInt(localRecordStream1.byteLength());
    localRecordStream1.writeTo(paramDataOutputStream);
  }

  public void readItems(DataInputStream paramDataInputStream)
    throws IOException
  {
    // The record is length-prefixed, matching writeItems, so a truncated record fails instead of
    // reading past its end.
    int i = paramDataInputStream.readInt();
    RecordStream localRecordStream1 = new RecordStream(ProtoTypes.LIST);
    localRecordStream1.readFromStream(paramDataInputStream, i);
    int j = localRecordStream1.getCount(1);
    this.items.removeAllElements();
    for (int k = 0; k < j; ++k)
    {
      RecordStream localRecordStream2 = localRecordStream1.getEntry(1, k);
      RouteOptions localRouteOptions = RouteOptions.fromRecord(localRecordStream2.getString(3), localRecordStream2.getRecord(2));
      if (localRecordStream2.has(4))
        localRouteOptions.kind = localRecordStream2.getInt(4);
      this.items.addElement(localRouteOptions);
    }
  }

  public final String[] getAll()
  {
    int i = size();
    String[] arrayOfString = new String[i];
    // Returned newest first: index 0 holds the last-touched item.
    for (int j = 0; j < i; ++j)
      arrayOfString[j] = itemAt(reverseIndex(j));
    return arrayOfString;
  }

  public static MruList getOrCreate(String paramString)
  {
    MruList localMruList = find(paramString);
    if (localMruList == null)
      localMruList = new MruList(paramString, 20, false);
    return localMruList;
  }

  public final void reset()
  {
    this.loaded = false;
    this.items.removeAllElements();
  }

  public final int size()
  {
    load();
    return this.items.size();
  }

  public final int reverseIndex(int paramInt)
  {
    return size() - paramInt - 1;
  }

  public String itemAt(int paramInt)
  {
    return DirectionsWizard.formatLocation((RouteOptions)this.items.elementAt(paramInt));
  }

  /**
   * Unlike itemAt this does not load first and returns null out of range.
   */
  public RouteOptions getItem(int paramInt)
  {
    if ((paramInt >= 0) && (paramInt < this.items.size()))
      return (RouteOptions)this.items.elementAt(paramInt);
    return null;
  }

  public void remove(RouteOptions paramRouteOptions)
  {
    load();
    if (this.items.removeElement(paramRouteOptions))
      save();
  }

  public boolean touch(RouteOptions paramRouteOptions)
  {
    if (paramRouteOptions == null)
      return false;
    load();
    int i = this.items.size();
    // Touching the item that is already newest changes nothing and skips the save.
    if ((i <= 0) || (!this.items.lastElement().equals(paramRouteOptions)))
    {
      this.items.removeElement(paramRouteOptions);
      // When full, the oldest entry at index 0 is dropped before the new one is appended.
      if (this.items.size() >= this.maxSize)
        this.items.removeElementAt(0);
      this.items.addElement(paramRouteOptions);
      save();
    }
    return true;
  }
}
