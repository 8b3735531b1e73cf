package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Model of a list like structure that holds a list of the most recent user
 * search queries.
 * 
 * @see MruList
 */
public final class RecentSearches extends MruList {
	/**
	 * Initialize the {@link RecentSearches} object with the given
	 * <var>name</var> and <var>capacity</var>.
	 * 
	 * @param name		the name of this list
	 * @param capacity	the capacity for this list
	 */
	private RecentSearches(String name, int capacity) {
		super(name, capacity);
	}

	/**
	 * Add a query to this list. Returns <tt>true</tt> if <var>query</var> is
	 * neither {@code null} nor blank, otherwise returns <tt>false</tt>.
	 * <p>
	 * The query is appended to <var>items</var> if it is not equal to the last
	 * element of <var>items</var>.
	 * </p>
	 * 
	 * @param query		query to be added
	 * @return			{@code true} if the <var>query</var> object is valid, else
	 * 					returns {@code false}
	 */
	public boolean addQuery(final String query) {
		// Blank or null queries are rejected; stored queries are trimmed and lower-cased, so
		// duplicates differ only by case or spacing.
		if (Strings.isEmpty(query) || Strings.isEmpty(query.trim())) {
			return false;
		}
		final String q = query.trim().toLowerCase();

		this.load();

		// Repeating the newest query changes nothing; otherwise an older copy moves to the end and
		// the oldest entry is evicted at capacity.
		if (this.items.size() <= 0 || !this.items.lastElement().equals(q)) {
			this.items.removeElement(q);
			if (this.items.size() >= this.maxSize) {
				this.items.removeElementAt(0);
			}
			this.items.addElement(q);

			this.save();
		}

		return true;
	}

	/**
	 * Delete the given search <var>query</var> from the data stores. Reloads the
	 * data before deleting and saves it afterwards.
	 * 
	 * @param query		search query to be deleted
	 */
	public void removeQuery(final String query) {
		if (query == null) {
			return;
		}

		this.load();

		// The same normalisation as in addQuery is applied, so removal matches stored entries.
		if (this.items.removeElement(query.trim().toLowerCase())) {
			this.save();
		}
	}

	/**
	 * Obtains or creates a recent search list.
	 *
	 * @param name	Name of the store
	 * @return the new or restored instance of the RecentSearches of that name
	 */
	public static RecentSearches getOrCreate(String name) {
		RecentSearches result = (RecentSearches) MruList.find(name);
		// A new list holds at most 20 entries.
		return result == null ? new RecentSearches(name, 20) : result;
	}

	public void readItems(final DataInputStream din) throws IOException {
		final int s = din.readUnsignedShort();
		for (int i = 0; i < s; i++) {
			final String str = din.readUTF();
			// Only the last maxSize stored entries are kept and duplicates skipped, so a stream
			// written with a larger capacity still fits.
			if (i < s - this.maxSize || this.items.contains(str)) {
				continue;
			}
			this.items.addElement(str);
		}
	}

	public void writeItems(final DataOutputStream dout) throws IOException {
		final int length = this.items.size();

		// The count is written as an unsigned short, matching readItems, so sizes above 65535
		// would not survive.
		dout.writeShort(length);
		for (int i = 0; i < length; i++) {
			dout.writeUTF((String) this.items.elementAt(i));
		}
	}

	/**
	 * Entry for entry accessor method.
	 * 
	 * @param index		at this position entry is to be accessed
	 * @return String	entry at the given position
	 */
	public String itemAt(int index) {
		return (String) items.elementAt(index);
	}
}
