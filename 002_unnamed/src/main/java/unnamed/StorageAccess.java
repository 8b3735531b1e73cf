/*
 * Declares access to named stored data. Whole files can be written, read, sized, listed and
 * deleted, and single records added, updated and read by store name. It also offers a deletion
 * that takes a prefix string, and flush and close of the store.
 */
package unnamed;

public interface StorageAccess {

    public abstract boolean writeFile(String name, byte[] newData);

    public abstract int addRecord(byte[] newRecord, String storeName);

    public abstract int updateRecord(byte[] newRecord, String storeName);

    public abstract boolean delete(String fileName);

    public abstract void close();

    public abstract void flush();

    public abstract void deleteFile(String fileName);

    public abstract void deleteAll(String prefix);

    public abstract int getSize(String fileName);

    public abstract byte[] readFile(String fileName);

    public abstract byte[] readRecord(String fileName);

    public abstract String[] listFiles(String fileName);

}
