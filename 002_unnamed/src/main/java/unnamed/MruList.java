/*
 * Keeps a most-recently-used list of RouteOptions, persisted in platform storage under
 * "MRUMemory_" plus the list's name and loaded lazily on first use by size, touch or remove. Each
 * list registers with Serializer and with a static name table that find and getOrCreate consult.
 * The newest item sits at the end of the vector; touch moves an item there and evicts the oldest
 * when full, and getAll returns labels newest first.
 */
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
  /**
   * Maps each name to the last list built under it; a second list with the same name replaces the
   * earlier entry.
   */
  private static final Hashtable cache = new Hashtable();

  public static MruList find(String name)
  {
    return (MruList)cache.get(name);
  }

  public MruList(String name, int maxSize)
  {
    if (maxSize < 1)
      throw new IllegalArgumentException("maxSize < 1: " + maxSize);
    this.key = ("MRUMemory_" + name);
    this.maxSize = maxSize;
    Serializer.register(this);
    cache.put(name, this);
  }

  private MruList(String name, int maxSize, boolean flag)
  {
    this(name, maxSize);
  }

  public final void save()
  {
    try
    {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      writeItems(out);
      Platform.current().storage().writeFile(this.key, bytes.toByteArray());
    }
    catch (IOException e)
    {
      Log.error("MEMORY", e);
    }
  }

  /**
   * loaded is set before reading, so a failed read is not retried; an unreadable record is deleted
   * from storage and the list is cleared.
   */
  public final void load()
  {
    if (this.loaded)
      return;
    this.loaded = true;
    try
    {
      DataInputStream in = Serializer.read(this.key);
      if (in != null)
        readItems(in);
    }
    catch (IOException e)
    {
      // unreadable record: drop it and start empty
      Log.error("MEMORY", e);
      this.loaded = true;
      Platform.current().storage().writeFile(this.key, null);
      this.items.removeAllElements();
    }
  }

  /**
   * Written as an int byte length, then a LIST record with one field-1 entry per item, holding the
   * route request (2), the query (3) and the kind (4).
   */
  public void writeItems(DataOutputStream out)
    throws IOException
  {
    RecordStream list = new RecordStream(ProtoTypes.LIST);
    for (int i = 0; i < size(); ++i)
    {
      RecordStream entry = list.addEntry(1);
      RouteOptions options = (RouteOptions)this.items.elementAt(i);
      entry.setRecord(2, Route.buildRequestFromOptions(options));
      entry.putString(3, options.getQuery());
      entry.putInt(4, options.kind);
      list.putEntry(1, entry);
    }
    out.writeInt(list.byteLength());
    list.writeTo(out);
  }

  /**
   * The kind is overwritten only when field 4 is present, so older records keep fromRecord's
   * value.
   */
  public void readItems(DataInputStream in)
    throws IOException
  {
    int i = in.readInt();
    RecordStream list = new RecordStream(ProtoTypes.LIST);
    list.readFromStream(in, i);
    int j = list.getCount(1);
    this.items.removeAllElements();
    for (int k = 0; k < j; ++k)
    {
      RecordStream entry = list.getEntry(1, k);
      RouteOptions options = RouteOptions.fromRecord(entry.getString(3), entry.getRecord(2));
      if (entry.has(4))
        options.kind = entry.getInt(4);
      this.items.addElement(options);
    }
  }

  /**
   * Reversed through reverseIndex; e.g. items [A, B, C] give the labels of C, B, A.
   */
  public final String[] getAll()
  {
    int i = size();
    String[] labels = new String[i];
    for (int j = 0; j < i; ++j)
      labels[j] = itemAt(reverseIndex(j));
    return labels;
  }

  /**
   * A list created here holds at most 20 items.
   */
  public static MruList getOrCreate(String name)
  {
    MruList list = find(name);
    if (list == null)
      list = new MruList(name, 20, false);
    return list;
  }

  /**
   * Clears the items and the loaded flag, so the next size, touch or remove reads storage again.
   */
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

  public final int reverseIndex(int index)
  {
    return size() - index - 1;
  }

  public String itemAt(int index)
  {
    return DirectionsWizard.formatLocation((RouteOptions)this.items.elementAt(index));
  }

  /**
   * Does not call load, and returns null for an index out of range.
   */
  public RouteOptions getItem(int index)
  {
    if ((index >= 0) && (index < this.items.size()))
      return (RouteOptions)this.items.elementAt(index);
    return null;
  }

  public void remove(RouteOptions options)
  {
    load();
    if (this.items.removeElement(options))
      save();
  }

  /**
   * An item that is already last changes nothing and is not saved. Otherwise any equal entry is
   * removed first, the oldest is evicted only if the list is still full, and the item is appended.
   * E.g. with maxSize 3, touching D on [A, B, C] gives [B, C, D], while touching A gives [B, C,
   * A].
   */
  public boolean touch(RouteOptions options)
  {
    if (options == null)
      return false;
    load();
    int i = this.items.size();
    if ((i <= 0) || (!this.items.lastElement().equals(options)))
    {
      this.items.removeElement(options);
      if (this.items.size() >= this.maxSize)
        this.items.removeElementAt(0);
      this.items.addElement(options);
      save();
    }
    return true;
  }
}
