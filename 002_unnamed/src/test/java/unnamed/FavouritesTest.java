/*
 * Drives the favourites list through key presses on the emulated app and then restarts the app to
 * check what was stored. Helpers either go through the UI (addPlace, edit, rename) or fill a slot
 * directly on the UI thread (save), so each test can start from a known list. The list page is
 * fetched anew from the page manager for each controller, and the host's private status text is
 * read by reflection after each action. directions() asks for a route through the same entry the
 * directions form uses and waits for an answer different from the one shown before, so the
 * route-saving tests always get a fresh route.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/** The favourites ("my places"): open, add on the map, save, rename, move, delete, kept across a restart. */
public class FavouritesTest {

    /**
     * Takes the controller each time, so after App.restart the caller passes the new one and gets
     * the list as it was loaded from storage.
     */
    private static ChoiceMenu places(AppController app) {
        return app.pages.getTripState();
    }

    private static String status(AppController app) throws Exception {
        // Looked up on ViewHost itself rather than on the runtime class, so it works whatever
        // subclass app.view is; null means no status text is shown.
        Field field = ViewHost.class.getDeclaredField("status");
        field.setAccessible(true);
        return (String) field.get(app.view);
    }

    /** With the list open: "add", the map moved right, then OK saves its centre after the pause. */
    private static LatLng addPlace(AppController app) throws Exception {
        // The first star opens the list, as in edit, and the second takes its add entry; the
        // status is then checked against string 198.
        App.key('*');
        App.key('*');
        assertEquals(Platform.getString(198), status(app));
        // the crosshair drawn over the map marks the centre that is saved
        assertEquals(app.view.getHeight() / 2, TextItem2.SCREEN_HEIGHT / 2);
        App.key(Canvas.RIGHT);
        // Read after the move and before OK, so the returned point is the one OK stores; waiting
        // for the list to go inactive covers the pause before saving.
        LatLng centre = app.view.getCenterCell();
        App.key(Canvas.FIRE);
        App.waitFor("the place saved", () -> !places(app).active);
        return centre;
    }

    /** Fills the slot as saving does, on the UI thread. */
    private static Placemark save(AppController app, int slot, String label) throws Exception {
        // Each slot gets a point 1000 units further along the first coordinate, so places in
        // different slots never share a position (slot 3 gives 39784700).
        Placemark place = Placemark.create(new LatLng(39781700 + slot * 1000, -89650100), label);
        // Done on the UI thread, like key handling, so the list is not changed while that thread
        // is using it.
        App.onUi(() -> places(app).items.matches(place, slot));
        return place;
    }

    /** The edit panel of the slot: the list opened, its row focused, then the right key. */
    private static void edit(AppController app, int slot) throws Exception {
        App.key('*');
        // The list opens with the first row focused, so slot n is reached with n DOWN presses;
        // phase 2 is what the list reports while its edit panel is open.
        for (int i = 0; i < slot; i++) {
            App.key(Canvas.DOWN);
        }
        App.key(Canvas.RIGHT);
        assertEquals(2, places(app).phase);
    }

    /** Rename on the slot's edit panel, the text given, then OK in the text box. */
    private static void rename(AppController app, int slot, String name) throws Exception {
        edit(app, slot);
        // The row below the first on the edit panel opens the name text box.
        App.key(Canvas.DOWN);
        App.key(Canvas.FIRE);
        App.waitFor("the text box", () -> App.current() instanceof TextBox);
        TextBox box = (TextBox) App.current();
        box.setString(name);
        Dialog dialog = (Dialog) getField(places(app), "nameDialog");
        Command ok = (Command) getField(dialog, "positiveCommand");
        // the box takes no command in the first second it is shown
        App.waitFor("the name taken", () -> {
            App.onUi(() -> dialog.commandAction(ok, box));
            return !places(app).active;
        });
    }

    /**
     * Searches only the runtime class's own fields, not superclasses; any reflection failure
     * becomes an AssertionError so the test stops at that point.
     */
    private static Object getField(Object target, String name) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Directions asked of the server, as the directions form sends them; the route layer that shows the answer. */
    private static DirectionsPanel directions(AppController app, int toLat) throws Exception {
        // The navigator shown before is kept so the wait below can tell the new answer from an
        // earlier route.
        ScreenBase before = app.layers.chooseSource();
        Object shown = before != null ? before.getNavigator() : null;
        App.onUi(() -> app.showGroup(new CheckGroup(RouteOptions.create(new LatLng(39781700, -89650100)),
                RouteOptions.create(new LatLng(toLat, -89600100))), true));
        App.waitFor("the route", () -> app.layers.chooseSource() instanceof DirectionsPanel
                && app.layers.chooseSource().getNavigator() != null && app.layers.chooseSource().getNavigator() != shown);
        return (DirectionsPanel) app.layers.chooseSource();
    }

    @Test
    public void twoPlacesAddedOnTheMapAreKeptAndOneOpensWhereItWasSaved() throws Exception {
        AppController app = App.startOnMap();
        App.pick(CommandBar.editType);
        assertTrue(places(app).active);
        assertSame(places(app), app.pages.currentState);
        App.softRight();
        assertFalse(places(app).active);

        LatLng first = addPlace(app);
        LatLng second = addPlace(app);
        assertEquals(first, ((Placemark) places(app).items.peekItem(0)).getGeometry());
        assertEquals(second, ((Placemark) places(app).items.peekItem(1)).getGeometry());
        assertNull(places(app).items.peekItem(2));

        AppController again = App.restart();
        App.waitFor("the map", () -> !again.pages.hasState());
        assertFalse(first.equals(again.view.getCenterCell()));
        App.key('*');
        App.key('1');
        assertFalse(places(again).active);
        // a map centre is kept in pixels at its zoom level, to a microdegree
        assertEquals(((Placemark) places(again).items.peekItem(0)).getGeometry(), again.view.getCenterCell());
        assertEquals(0, first.distanceTo(again.view.getCenterCell()));
        assertEquals(0, second.distanceTo(((Placemark) places(again).items.peekItem(1)).getGeometry()));
    }

    @Test
    public void aRenameWarnsOfANameAlreadyUsedAndIsKept() throws Exception {
        AppController app = App.startOnMap();
        save(app, 0, "Home");
        save(app, 1, "Work");
        rename(app, 1, "Home");
        assertEquals(Platform.getString(211), status(app));
        assertEquals("Home", places(app).items.peekItem(1).getLabel());
        rename(app, 1, "");
        assertNull(status(app));
        assertEquals("", places(app).items.peekItem(1).getLabel());
        rename(app, 0, "Office");
        assertNull(status(app));

        AppController again = App.restart();
        assertEquals("Office", places(again).items.peekItem(0).getLabel());
        assertEquals("", places(again).items.peekItem(1).getLabel());
    }

    @Test
    public void aPlaceMovesToAnotherSlotAndIsDeleted() throws Exception {
        AppController app = App.startOnMap();
        Placemark home = save(app, 0, "Home");
        Placemark work = save(app, 1, "Work");
        edit(app, 0);
        App.key(Canvas.DOWN);
        App.key(Canvas.DOWN);
        App.key(Canvas.FIRE);
        App.key('2');
        assertEquals(Platform.getString(207), status(app));
        assertSame(work, places(app).items.peekItem(0));
        assertSame(home, places(app).items.peekItem(1));
        assertEquals(1, home.index);

        // the left soft key edits the focused row too
        App.key('*');
        App.softLeft();
        assertEquals(2, places(app).phase);
        App.key(Canvas.FIRE);
        assertEquals(Platform.getString(200), status(app));
        assertNull(places(app).items.peekItem(0));
        assertFalse(work.isActive());

        AppController again = App.restart();
        assertNull(places(again).items.peekItem(0));
        assertEquals("Home", places(again).items.peekItem(1).getLabel());
    }

    @Test
    public void aRouteIsSavedAfterAPauseAndAFullListAsksWhichSlotToReplace() throws Exception {
        AppController app = App.startOnMap();
        DirectionsPanel panel = directions(app, 39801700);
        Directions route = (Directions) panel.getNavigator();
        assertEquals(Platform.getString(344), route.getTitle());
        App.onUi(() -> app.pages.handleUrlAction("hotkey:" + route.typeCode(), null, panel));
        assertEquals(Platform.getString(212), status(app));
        App.waitFor("the route saved", () -> !places(app).active);
        assertSame(route, places(app).items.peekItem(0));
        assertEquals(Platform.getString(84), route.getTitle());

        for (int slot = 1; slot < 9; slot++) {
            save(app, slot, "Place " + slot);
        }
        Placemark replaced = (Placemark) places(app).items.peekItem(3);
        DirectionsPanel shown = directions(app, 39811700);
        Directions other = (Directions) shown.getNavigator();
        App.onUi(() -> app.pages.handleUrlAction("hotkey:" + other.typeCode(), null, shown));
        assertEquals(0, places(app).phase);
        App.key('4');
        App.waitFor("the route saved", () -> !places(app).active);
        assertSame(other, places(app).items.peekItem(3));
        assertFalse(replaced.isActive());

        AppController again = App.restart();
        Directions saved = (Directions) places(again).items.peekItem(3);
        assertEquals(other.destination.position, saved.destination.position);
        // opened from the list, a saved route is asked for again and shown
        App.key('*');
        App.key('4');
        App.waitFor("the saved route shown", () -> again.layers.chooseSource() instanceof DirectionsPanel
                && again.layers.chooseSource().getNavigator() == saved);
    }

    @Test
    public void theDirectionsFormTakesASavedPlaceButNoSavedRoute() throws Exception {
        AppController app = App.startOnMap();
        Directions route = (Directions) directions(app, 39801700).getNavigator();
        App.onUi(() -> places(app).items.matches(route, 0));
        Placemark home = save(app, 1, "Home");
        // the Menu's Directions item (the route's layer has the right soft key now)
        App.onUi(() -> app.dispatch(CommandBar.cancelType));
        App.key(Canvas.FIRE);
        App.key('*');
        assertEquals(3, places(app).phase);
        assertTrue(places(app).active);
        App.key('1');
        assertTrue(places(app).active);
        App.key('2');
        assertFalse(places(app).active);
        Field request = DirectionsWizard.class.getDeclaredField("request");
        request.setAccessible(true);
        assertEquals(home.getGeometry(), ((CheckGroup) request.get(app.pages.getMapRequest())).origin.position);
    }
}
