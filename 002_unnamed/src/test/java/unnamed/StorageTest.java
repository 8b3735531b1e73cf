/*
 * Checks that storage survives past the objects that wrote it. Each test writes through one
 * object, then reads through a new RecordStoreStorage, Platform or FileRecordStorage. emulator()
 * first starts the headless emulator through Rms.up, so record stores exist and are kept in memory
 * for the run. Test names carry a "t_" prefix so listFiles("t_") and deleteAll("t_") reach them.
 * Most tests delete what they wrote before ending.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/** The record store and JSR-75 file storage, and what the app keeps in them across a restart. */
public class StorageTest {

    @BeforeClass
    public static void emulator() throws Exception {
        // Runs once, before any test, because the record store only works while a MIDlet runs.
        Rms.up();
    }

    static byte[] b(String s) throws Exception {
        return s.getBytes("UTF-8");
    }

    @Test
    public void recordStoreKeepsValuesAcrossReopenedStores() throws Exception {
        StorageAccess storage = new RecordStoreStorage();
        assertTrue(storage.writeFile("t_one", b("first")));
        // updateRecord returns the length written: "second" is 6 bytes.
        assertEquals(6, storage.updateRecord(b("second"), "t_one"));
        storage.addRecord(b("a"), "t_log");
        storage.addRecord(b("b"), "t_log");
        // Updating t_two, which was never written, creates it; t_two is then listed beside the
        // others.
        storage.updateRecord(b("x"), "t_two");

        StorageAccess reopened = new RecordStoreStorage();
        assertArrayEquals(b("second"), reopened.readRecord("t_one"));
        // Reading the file of a store with two added records gives the last one added, "b".
        assertArrayEquals(b("b"), reopened.readFile("t_log"));
        assertEquals(6, reopened.getSize("t_one"));
        // Sorted because the order listFiles returns is not part of the check.
        assertEquals(Arrays.asList("t_log", "t_one", "t_two"), sorted(reopened.listFiles("t_")));

        // Writing null empties the store: readRecord then gives null and getSize gives -1.
        assertTrue(reopened.writeFile("t_one", null));
        assertNull(reopened.readRecord("t_one"));
        assertEquals(-1, reopened.getSize("t_one"));
        reopened.deleteAll("t_");
        assertEquals(0, reopened.listFiles("t_").length);
    }

    static java.util.List sorted(String[] names) {
        // Arrays.sort reorders the given array in place before it is wrapped in a List.
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    @Test
    public void settingsAndCookieSurviveARestart() throws Exception {
        Cookie.setCookie("c00kie");
        Serializer.store("EXP_GROUP", 2);
        // a restart reads them back from the stores
        StorageAccess reopened = new RecordStoreStorage();
        // The cookie is kept in the "Cookie" store as one writeUTF string, which readUTF reads
        // back.
        assertEquals("c00kie", new java.io.DataInputStream(new java.io.ByteArrayInputStream(reopened.readRecord("Cookie"))).readUTF());
        assertEquals("c00kie", Cookie.getCookie());
        assertEquals(2, Serializer.load("EXP_GROUP", 0));
        Cookie.setCookie(null);
        assertNull(Cookie.getCookie());
        // A setting never stored gives the default passed in, 7.
        assertEquals(7, Serializer.load("NO_SUCH_SETTING", 7));
        reopened.delete("EXP_GROUP");
    }

    @Test
    public void cellLocationsSurviveARestart() {
        Platform cache = new Platform();
        // One entry with a location and one from CacheEntry.missing, flushed so that a new
        // Platform can load them back.
        cache.store(new CacheEntry(17, 4, new LatLng(51500208, -126729), 800, 1234L));
        cache.store(CacheEntry.missing(18, 4));
        cache.flush();
        Platform restarted = new Platform();
        CacheEntry found = restarted.lookupEntry(17, 4);
        assertEquals(new LatLng(51500208, -126729), found.location);
        assertEquals(800, found.precision);
        assertEquals(1234L, found.time);
        assertEquals(false, restarted.lookupEntry(18, 4).hasLocation());
        // A lookup matches only when both numbers are the same; (17, 5) finds nothing.
        assertNull(restarted.lookupEntry(17, 5));
        new RecordStoreStorage().delete("CellCache");
    }

    @Test
    public void fileStorageKeepsBlobsInFilesAndRecordsInTheStore() throws Exception {
        File root = new File(System.getProperty("java.io.tmpdir"), "w6fs" + System.nanoTime());
        new File(root, "c").mkdirs();
        Map params = new HashMap();
        params.put("fsRoot", root.getAbsolutePath());
        new org.microemu.cldc.file.FileSystem().registerImplementation(params);

        StorageAccess records = new RecordStoreStorage();
        FileRecordStorage files = new FileRecordStorage("file:///c/", records);
        // updateRecord returns 5, the length of "image". The file is named "ds" plus the name with
        // '/' turned to '_', so "I_a/b.png" becomes "dsI_a_b.png". listFiles returns the name
        // without "ds".
        assertEquals(5, files.updateRecord(b("image"), "I_a/b.png"));
        assertTrue(new File(root, "c/dsI_a_b.png").isFile());
        assertArrayEquals(b("image"), new FileRecordStorage("file:///c/", records).readFile("I_a/b.png"));
        assertEquals(5, files.getSize("I_a/b.png"));
        assertEquals(Arrays.asList("I_a_b.png"), Arrays.asList(files.listFiles("I_")));
        assertTrue(files.delete("I_a/b.png"));
        assertNull(files.readFile("I_a/b.png"));

        // records, and the deletion of a record store, go to the record store
        files.addRecord(b("saved"), "t_db");
        assertArrayEquals(b("saved"), records.readRecord("t_db"));
        files.deleteFile("t_db");
        assertNull(records.readRecord("t_db"));
    }
}
