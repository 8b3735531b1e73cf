/*
 * Assigns each remote icon id a private-use character from 0xEC00 upward, so icons can be drawn as
 * glyphs in text, and keeps each id's bytes. Two Hashtables map id and character to the same
 * entry. freeChars holds unassigned characters, and ids lists held ids and ends early at a 0.
 * update chooses which ids stay, put fills free characters with data, and save and the constructor
 * persist the set under one storage key.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class RemoteIconCache implements GlyphProvider {

	// upper bound of the icon characters, which are handed out from 0xEC00 on
	public static final char BASE_CHAR = (char) Math.min(0XEC32, 0XECFF);

	private Hashtable idToEntry;
	
	private Hashtable charToEntry;
	
	private Vector freeChars;
	
	private long[] ids;

	/**
	 * Capped at BASE_CHAR - 0xEC00, which is 50, whatever the constructor receives.
	 */
	public int capacity;
	
	public int version;
	
	/**
	 * A new version discards every entry and frees all characters before the version is stored.
	 */
	public void setVersion(final int version) {
		if (this.version != version) {
			reset();
			this.version = version;
		}
	}
	
	/**
	 * Negative ids mark removed icons; save and getIds skip them, and update never keeps them.
	 */
	private static boolean isRemoved(final long id) {
		return id < 0;
	}

	public boolean hasGlyph(final char chr) {
		return findEntry(chr) != null;
	}
	
	public boolean drawGlyph(final char chr, final GraphicsContext gc, final int x, final int y) {
		final CheckGroup e = findEntry(chr);
		if (e != null && CheckGroup.getImage(e) != null) {
			gc.drawImageAt(CheckGroup.getImage(e), x, y);
			return true;
		} else {
			return false;
		}
	}
	
	public int getCharWidth(final char chr) {
		final CheckGroup e = findEntry(chr);
		// A char with an entry but no image would throw here, since getImage is dereferenced
		// without the check drawGlyph makes.
		return e != null ? CheckGroup.getImage(e).getWidth() : 0;
	}
	
	public String getKey() {
		return "remoteIcons";
	}

	public int getCharAscent(final char chr) {
		final CheckGroup e = findEntry(chr);
		return e != null ? CheckGroup.getImage(e).getHeight() : 0;
	}

	/**
	 * Restores saved icons when the storage holds the key. A read failure returns early, leaving
	 * an empty cache with version -1.
	 */
	public RemoteIconCache(final int capacity) {
		this.capacity = Math.min(capacity, BASE_CHAR - 0XEC00);
		reset();
		StorageAccess persistentStorage = Platform.getInstance().getStorage();
		if (Serializer.contains(persistentStorage, "SAVED_REMOTE_ICONS_DATA_BLOCK") != null) {
			final RecordStream dataBlock = new RecordStream(ProtoTypes.ICON_CACHE);
			try {
				dataBlock.readFrom(persistentStorage.readFile("SAVED_REMOTE_ICONS_DATA_BLOCK"));
			} catch (final IOException ex) {
				return;
			}
			version = dataBlock.getInt(17);
			final int countRecord = dataBlock.getCount(1);
			ids = new long[countRecord];
			for (int i = 0; i < countRecord; i++) {
				final RecordStream record = dataBlock.getRecord(1, i);
				final byte[] data = record.getBytes(3);
				final long id = record.getLong(2);
				ids[i] = id;
				put(data, id);
			}
		}
	}
	
	public void save() {
		try {
			StorageAccess storage = Platform.getInstance().getStorage();
			RecordStream block = new RecordStream(ProtoTypes.ICON_CACHE);
			block.setInt(17, version);
			long[] ids = this.ids;
			// The first 0 marks the end of the used part of ids.
			for (int i = 0; i < ids.length; i++) {
				long id = ids[i];
				if (id == 0) {
					break;
				}
				if (!isRemoved(id)) {
					CheckGroup e = findEntryById(id);
					if (e != null) {
						RecordStream record = block.addRecord(1);
						record.setLong(2, e.key);
						record.setBytes(3, e.data);
						block.putRecord(1, record);
					}
				}
			}
			int count =	block.getCount(1);
			if (count > 4) {
				block.setCount(1, count - 1);
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			block.writeTo(bos);
			storage.updateRecord(bos.toByteArray(), "SAVED_REMOTE_ICONS_DATA_BLOCK");
		} catch (IOException e) {
		}
	}
	
	private CheckGroup findEntryById(final long id) {
		return (CheckGroup) idToEntry.get(new Long(id));
	}
	
	/**
	 * Unknown ids get 0xEC00, the same character that reset places first in freeChars.
	 */
	public char getChar(long id) {
		CheckGroup e = findEntryById(id);
		if (e != null) {
			return CheckGroup.getChar(e);
		}
		else {
			return '\uec00';
		}
	}
	
	public byte[] getData(final long id) {
		CheckGroup e = findEntryById(id);
		if (e != null) {
			return e.data;
		}
		return null;
	}
	
	/**
	 * Counts held, non-removed ids up to the first 0 and then copies them in order. The second
	 * loop needs no 0 check because n already bounds it.
	 */
	public long[] getIds() {
		int n = 0;
		for (int i = 0; i < ids.length; i++) {
			long id = ids[i];
			if (id == 0) {
				break;
			}
			if (!isRemoved(id)) {
				n++;
			}
		}
		long[] ids = new long[n];
		int i = 0;
		n = 0;
		while (n < ids.length) {
			long id = this.ids[i++];
			if (!isRemoved(id)) {
				ids[n++] = id;
			}
		}
		return ids;
	}
	
	private CheckGroup findEntry(final char chr) {
		Integer chr_ = new Integer(chr); 
		return (CheckGroup) charToEntry.get(chr_);
	}
	
	/**
	 * Builds the new ids from requested ids up to capacity, then adds held ids that still fit. It
	 * frees the characters of the rest and returns the requested ids that did not fit, or null.
	 * For example, with capacity 3, requests {5, 7} and held [7, 9, 4], ids becomes 5 and 7 in
	 * enumeration order, then 9, and the character of 4 returns to freeChars. New ids get no entry
	 * here; put supplies it.
	 */
	public Hashtable update(final Hashtable icon_id) {
		final long ids0[] = new long[capacity];
		int count = 0;
		Hashtable rest = null;
		for (Enumeration en = icon_id.keys(); en.hasMoreElements();) {
			Long id = (Long) en.nextElement();
			if (id.longValue() != 0) {
				if (count >= capacity) {
					if (rest == null) {
						rest = new Hashtable();
					}
					rest.put(id, id);
				} else {
					ids0[count++] = id.longValue();
				}
			}
		}
		// Requested ids already held are skipped when the first loop took them; one left over for
		// rest is freed like any held id that no longer fits.
		for (int i = 0; i < ids.length; i++) {
			long id = ids[i];
			if (id == 0) {
				break;
			}
			if (!isRemoved(id)) {
				if (icon_id.containsKey(new Long(id)) && (rest == null || !rest.containsKey(new Long(id)))) {
					continue;
				}
				if (count < ids0.length){
					ids0[count++] = id;
					continue;
				}
			}
			CheckGroup e = findEntryById(id);
			if (e != null) {
				Integer chr_ = new Integer(e.index);
				freeChars.addElement(chr_);
				charToEntry.remove(chr_);
				idToEntry.remove(new Long(id));
			}
		}
		ids = ids0;
		return rest;
	}

	/**
	 * Replaces the data of an id already held; otherwise takes the character at the front of
	 * freeChars.
	 */
	public CheckGroup put(final byte[] data, final long id) {
		if (id != 0 && data != null) {
			final CheckGroup e0 = findEntryById(id);
			if (e0 != null) {
				e0.data = data;
				return e0;
			}
			if (!freeChars.isEmpty()) {
				final Integer chr_ = (Integer) freeChars.firstElement();
				freeChars.removeElementAt(0);
				final char chr = (char) chr_.intValue();
				final CheckGroup e = new CheckGroup(this, data, id, chr);
				charToEntry.put(new Integer(chr), e);
				idToEntry.put(new Long(id), e);
				return e;
			}
		}
		return null; // no id, no data or out of free characters
	}
	
	/**
	 * Characters follow Hashtable enumeration order, which is unspecified.
	 */
	public String getChars() {
		StringBuffer buffer = new StringBuffer();
		for (Enumeration e = charToEntry.keys(); e.hasMoreElements();) {
			int chr = ((Integer) e.nextElement()).intValue();
			buffer.append((char) chr);
		}
		return buffer.toString();
	}
	
	/**
	 * Fills freeChars from 0xEC00 to 0xEC00 + capacity - 1, for example 0xEC00 to 0xEC31 for
	 * capacity 50.
	 */
	private void reset() {
		version = -1;
		charToEntry = new Hashtable();
		idToEntry = new Hashtable();
		ids = new long[0];
		freeChars = new Vector(capacity);
		for (char chr = '\uec00'; chr < 0XEC00 + capacity; chr++) {
			freeChars.addElement(new Integer(chr));
		}
	}
}
