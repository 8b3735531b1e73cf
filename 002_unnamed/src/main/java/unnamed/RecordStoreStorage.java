package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * StorageAccess over the MIDP record store: each name is a record store, and the value kept under
 * a name is the newest record of its store. Each call opens and closes the store it uses.
 */
public final class RecordStoreStorage implements StorageAccess {

    public boolean writeFile(String name, byte[] data) {
        if (data == null) {
            return delete(name);
        }
        return updateRecord(data, name) >= 0;
    }

    public int addRecord(byte[] data, String name) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
            return store.addRecord(data, 0, data.length);
        } catch (RecordStoreException e) {
            return failure(e);
        } finally {
            close(store);
        }
    }

    /** Keeps data as the only record of the store; returns its length, or -1 (error) or -2 (full). */
    public int updateRecord(byte[] data, String name) {
        if (data == null) {
            // nothing to keep (a failed fetch): the old value goes, as with writeFile
            return delete(name) ? 0 : -1;
        }
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
            int id = newest(store);
            if (id != -1 && store.getNumRecords() == 1) {
                store.setRecord(id, data, 0, data.length);
            } else {
                for (RecordEnumeration e = store.enumerateRecords(null, null, false); e.hasNextElement();) {
                    store.deleteRecord(e.nextRecordId());
                }
                store.addRecord(data, 0, data.length);
            }
            return data.length;
        } catch (RecordStoreException e) {
            return failure(e);
        } finally {
            close(store);
        }
    }

    /** Deletes the store; true when it is gone. */
    public boolean delete(String name) {
        try {
            RecordStore.deleteRecordStore(name);
            return true;
        } catch (RecordStoreNotFoundException e) {
            return true;
        } catch (RecordStoreException e) {
            Log.error("RMS", e);
            return false;
        }
    }

    /** Each call closes its store, so nothing is left open. */
    public void close() {
    }

    /** Each call writes through, so nothing is left to write. */
    public void flush() {
    }

    public void deleteFile(String name) {
        delete(name);
    }

    /** Deletes every store whose name starts with prefix. */
    public void deleteAll(String prefix) {
        String[] names = listFiles(prefix);
        for (int i = 0; i < names.length; i++) {
            delete(names[i]);
        }
    }

    public int getSize(String name) {
        byte[] data = readFile(name);
        return data == null ? -1 : data.length;
    }

    public byte[] readFile(String name) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, false);
            int id = newest(store);
            if (id == -1) {
                return null;
            }
            byte[] data = store.getRecord(id);
            return data == null ? new byte[0] : data;
        } catch (RecordStoreException e) {
            return null;
        } finally {
            close(store);
        }
    }

    public byte[] readRecord(String name) {
        return readFile(name);
    }

    /** The names of the stores that start with prefix. */
    public String[] listFiles(String prefix) {
        String[] all = RecordStore.listRecordStores();
        int n = 0;
        for (int i = 0; all != null && i < all.length; i++) {
            if (all[i].startsWith(prefix)) {
                all[n++] = all[i];
            }
        }
        String[] names = new String[n];
        if (n > 0) {
            System.arraycopy(all, 0, names, 0, n);
        }
        return names;
    }

    private static int newest(RecordStore store) throws RecordStoreException {
        int id = -1;
        for (RecordEnumeration e = store.enumerateRecords(null, null, false); e.hasNextElement();) {
            id = Math.max(id, e.nextRecordId());
        }
        return id;
    }

    private static int failure(RecordStoreException e) {
        Log.error("RMS", e);
        return e instanceof RecordStoreFullException ? -2 : -1;
    }

    private static void close(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException e) {
            }
        }
    }
}
