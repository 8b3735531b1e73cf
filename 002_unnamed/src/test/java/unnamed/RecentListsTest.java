package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** Recent searches and recent places: order, limits and duplicates, across a restart. */
public class RecentListsTest {

    @BeforeClass
    public static void emulator() throws Exception {
        Rms.up();
    }

    @Test
    public void recentSearchesKeepTheNewestTwenty() {
        RecentSearches searches = RecentSearches.getOrCreate("queryMemory");
        for (int i = 1; i <= 23; i++) {
            searches.addQuery("Query " + i);
        }
        assertFalse(searches.addQuery("   "));
        searches.addQuery(" QUERY 10 ");
        searches.removeQuery("query 22");
        // a restart drops what is in memory and reads the list back
        searches.reset();
        String[] all = searches.getAll();
        assertEquals(19, all.length);
        assertEquals(Arrays.asList("query 10", "query 23", "query 21", "query 20"), Arrays.asList(all).subList(0, 4));
        assertEquals("query 4", all[18]);
        new RecordStoreStorage().delete("MRUMemory_queryMemory");
    }

    @Test
    public void recentPlacesKeepOrderKindAndLimit() {
        MruList places = new MruList("placesTest", 3);
        RouteOptions home = new RouteOptions(5, "home", new LatLng(51500208, -126729), "Home", "1 High St");
        places.touch(home);
        places.touch(RouteOptions.fromText("pizza"));
        places.touch(RouteOptions.fromPosition(new LatLng(1000000, 2000000)));
        places.touch(RouteOptions.fromText("station"));
        places.reset();
        // the same place or text after the restart moves to the front instead of being added again
        places.touch(RouteOptions.fromText("station"));
        places.touch(new RouteOptions(5, "home", new LatLng(51500208, -126729), "Home", "1 High St"));
        places.reset();
        assertEquals(3, places.size());
        assertEquals(home, places.getItem(2));
        assertEquals("1 High St", places.getItem(2).description);
        assertEquals("station", places.getItem(1).getQuery());
        assertEquals(2, places.getItem(0).kind);
        new RecordStoreStorage().delete("MRUMemory_placesTest");
    }
}
