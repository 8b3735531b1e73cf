package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Test;

/** The directions jobs through the app (App) against the replacement server on loopback. */
public class DirectionsTest {

    @After
    public void stop() throws Exception {
        // the app saves the directions it shows into its own record store, not the next test's
        App.stop();
    }

    static Object field(Object o, String name) throws Exception {
        Class<?> c = o.getClass();
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
    }

    /** Types text in the text box the form opened and presses its OK command. */
    static void type(final DirectionsWizard w, final String text) throws Exception {
        App.waitFor("the text box", () -> App.current() instanceof TextBox);
        Thread.sleep(1100); // the box takes no command in its first second
        App.onUi(() -> {
            ((TextBox) App.current()).setString(text);
            try {
                w.handle.commandAction((Command) field(w.handle, "positiveCommand"), App.current());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** Presses select once the focused row has scrolled into view. */
    static void select(final ScrollableContainer rows) throws Exception {
        App.waitFor("the row in view", () -> rows.getIfAttached() != null && rows.getIfAttached().canReceiveInput());
        App.key(Canvas.FIRE);
    }

    static void keys(int key, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            App.key(key);
        }
    }

    /** Opens the form from the Menu's Directions item, chooses the mode tab and types the end points. */
    static DirectionsWizard form(final AppController app, int tab, String from, String to) throws Exception {
        App.onUi(() -> app.dispatch(CommandBar.cancelType));
        DirectionsWizard w = app.pages.getMapRequest();
        keys(Canvas.RIGHT, tab);
        App.key(Canvas.FIRE);
        select((ScrollableContainer) field(w, "currentItem")); // "type an address"
        type(w, from);
        if (to != null) {
            App.key(Canvas.DOWN);
            App.key(Canvas.FIRE);
            select((ScrollableContainer) field(w, "currentItem"));
            type(w, to);
        }
        return w;
    }

    /** From the form's time row: depart at the hour (today) through the device's picker, back to the form. */
    static void departAt(DirectionsWizard w, int hour) throws Exception {
        App.key(Canvas.DOWN);
        App.key(Canvas.FIRE);
        select((ScrollableContainer) field(w, "currentItem"));
        final CheckGroup picker = (CheckGroup) field(w, "timePicker");
        App.waitFor("the picker", () -> picker.dateField != null);
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, 0);
        App.onUi(() -> {
            picker.dateField.setDate(time.getTime());
            try {
                picker.commandAction((Command) field(picker, "positiveCommand"), App.current());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        App.softRight();
    }

    /** The time lines of the trip rows of the results page, read on the UI thread. */
    static Vector<String> tripLines(final DirectionsScreen page) throws Exception {
        final Vector<String> lines = new Vector<String>();
        App.onUi(() -> {
            try {
                ScrollableContainer form = (ScrollableContainer) field(page, "form");
                for (int i = 0; form != null && i < form.getColumnCount(); i++) {
                    if (form.getChild(i) instanceof ToggleBar) {
                        Container row = (Container) ((Container) form.getChild(i)).getChild(0);
                        lines.addElement(((TextItem2) row.getChild(row.getColumnCount() - 1)).text);
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return lines;
    }

    static String firstTrip(DirectionsScreen page) throws Exception {
        Vector<String> lines = tripLines(page);
        return lines.isEmpty() ? "" : lines.elementAt(0);
    }

    @Test
    public void drivingRouteWithItsSteps() throws Exception {
        final AppController app = App.startOnMap();
        form(app, 0, "Tulsa", "Brookside");
        keys(Canvas.DOWN, 1);
        select(app.pages.getMapRequest().parentNode); // Get directions
        final DirectionsPanel panel = app.layers.gpsSource;
        App.waitFor("the route", () -> panel.getNavigator() instanceof RouteResponse);
        App.sync(); // the UI thread may still be showing the route
        RouteResponse route = (RouteResponse) panel.getNavigator();
        // two steps along the grid and the arrival, shown as a list
        assertEquals(3, route.getSize());
        assertEquals("Head south on Meridian Road 95.993 W", ((RouteItem) route.getEntry(0)).platform.getTitle());
        assertEquals(3, route.getFlag());
        // the arrival line gives the time of day (the clock now and the route's duration); the rows follow the route
        App.waitFor("the arrival time", () -> {
            boolean[] eta = { false };
            App.onUi(() -> {
                for (int i = 0; i < panel.focusGroup.getColumnCount(); i++) {
                    Widget row = panel.focusGroup.getChild(i);
                    eta[0] |= row instanceof TextItem2 && ((TextItem2) row).text.matches(Strings.format(Platform.getString(453), "\\d\\d:\\d\\d"));
                }
            });
            return eta[0];
        });
        keys(Canvas.DOWN, 2); // past "Show on map" and the first step
        select(panel.focusGroup);
        // the second step on the map, the map on its point; the next key moves on to the arrival
        assertEquals(1, route.getFlag());
        assertEquals(1, route.getIndex());
        assertEquals(route.getEntry(1).getGeometry(), app.view.getCenterCell());
        App.key('6');
        assertEquals(2, route.getIndex());
        assertEquals(route.getEntry(2).getGeometry(), app.view.getCenterCell());
        // on the touch screen a tap on the previous arrow, as painted (enabled past the first step), steps back
        SoftButton prev = panel.prevArrow;
        // above the soft-key bar, which is painted over the layers
        assertTrue(prev.y + prev.height <= app.canvas.getHeight() - Formatter.getBarHeight());
        App.screen();
        App.display().pointerPressed(prev.x + prev.width / 2, prev.y + prev.height / 2);
        App.display().pointerReleased(prev.x + prev.width / 2, prev.y + prev.height / 2);
        App.waitFor("the step before", () -> route.getIndex() == 1);
        App.key('#');
        assertEquals(3, route.getFlag());
    }

    @Test
    public void aSecondRouteElsewhereIsShownWhole() throws Exception {
        final AppController app = App.startOnMap();
        final DirectionsPanel panel = app.layers.gpsSource;
        form(app, 0, "capitol pizza", "lincoln street cafe"); // where the map starts
        App.key(Canvas.DOWN);
        select(app.pages.getMapRequest().parentNode);
        App.waitFor("the first route", () -> panel.getNavigator() instanceof RouteResponse);
        final Object first = panel.getNavigator();
        form(app, 0, "pearl pizza", "brookside coffee"); // in another city
        App.key(Canvas.DOWN);
        select(app.pages.getMapRequest().parentNode);
        App.waitFor("the second route", () -> panel.getNavigator() instanceof RouteResponse && panel.getNavigator() != first);
        select(panel.focusGroup); // Show on map
        Directions route = (Directions) panel.getNavigator();
        assertEquals(1, route.getFlag());
        for (LatLng point : route.getChildren()) {
            ScreenPoint p = app.view.project(point);
            assertTrue(point + " in view", p.x >= 0 && p.x <= app.view.getWidth() && p.y >= 0 && p.y <= app.view.getHeight());
        }
    }

    @Test
    public void transitTripsAtATimeThenLaterTrips() throws Exception {
        AppController app = App.startOnMap();
        DirectionsWizard w = form(app, 1, "Brookside", "Route 66");
        departAt(w, 8);
        App.key(Canvas.DOWN);
        select(w.parentNode);
        final DirectionsScreen page = app.pages.getPlaceOverlay();
        App.waitFor("the trips", () -> app.pages.currentState == page && page.mode == 1);
        Vector<String> lines = tripLines(page);
        assertEquals(4, lines.size());
        // the time line: each ride and stop with its time, a glyph between them
        assertEquals("08:15 Bus 36 " + Formatter.format('\ued17') + " 08:25 Route 66 Pizza stop", lines.elementAt(0));
        assertTrue(lines.elementAt(3).startsWith("09:00 "));
        keys(Canvas.DOWN, 5); // the four trips, "earlier", "later"
        select((ScrollableContainer) field(page, "form"));
        App.waitFor("the later trips", () -> page.mode == 1 && firstTrip(page).startsWith("09:15 "));
        // the directions shown are saved when the app is left, and shown again at its next start
        final AppController again = App.restart();
        App.waitFor("the saved trips", () -> again.pages.currentState instanceof DirectionsScreen);
        assertTrue(firstTrip(again.pages.getPlaceOverlay()).startsWith("09:15 "));
    }

    @Test
    public void noEarlierTripsKeepsTheTrips() throws Exception {
        AppController app = App.startOnMap();
        DirectionsWizard w = form(app, 1, "Brookside", "Route 66");
        departAt(w, 4); // the first trips of the day
        App.key(Canvas.DOWN);
        select(w.parentNode);
        final DirectionsScreen page = app.pages.getPlaceOverlay();
        App.waitFor("the trips", () -> app.pages.currentState == page && page.mode == 1);
        keys(Canvas.DOWN, 4); // the four trips, "earlier"
        select((ScrollableContainer) field(page, "form"));
        App.waitFor("the trips again, with why", () -> app.pages.currentState == page && page.mode == 1
                && Platform.getString(253).equals(field(app.view, "status")));
        assertEquals(4, tripLines(page).size());
        assertTrue(firstTrip(page).startsWith("05:00 "));
    }

    @Test
    public void walkingRouteReversed() throws Exception {
        AppController app = App.startOnMap();
        DirectionsWizard w = form(app, 2, "Brookside", "Downtown Library");
        App.key(Canvas.DOWN);
        select(w.parentNode);
        final DirectionsScreen page = app.pages.getPlaceOverlay();
        App.waitFor("the trip", () -> app.pages.currentState == page && page.mode == 1);
        // one trip: its time line is the walk, from the time asked
        assertEquals(1, tripLines(page).size());
        assertTrue(firstTrip(page).matches("\\d\\d:\\d\\d Meridian Road .*"));
        select((ScrollableContainer) field(page, "form"));
        final DirectionsPanel panel = app.layers.gpsSource;
        assertTrue(panel.getNavigator() instanceof ResponseWriter);
        keys(Canvas.DOWN, 4); // "Show on map", the steps and the arrival, then "Reverse route"
        assertEquals(Platform.getString(179), panel.getFocusTitle());
        select(panel.focusGroup);
        App.waitFor("the way back", () -> page.directions.origin.text.equals("Downtown Library") && page.directions.stepCount == 1);
        assertTrue(page.directions instanceof ResponseWriter);
        assertEquals("Brookside", page.directions.destination.text);
        assertTrue(page.directions.getName().startsWith("Downtown Library - "));
    }

    @Test
    public void recentPlaceChosenWithTheKeys() throws Exception {
        AppController app = App.startOnMap();
        DirectionsWizard w = form(app, 0, "Tulsa", "Brookside");
        App.key(Canvas.DOWN);
        select(w.parentNode); // Get directions: the places asked for are the recent ones, the end newest
        App.waitFor("the route", () -> app.layers.gpsSource.getNavigator() instanceof RouteResponse);
        App.onUi(() -> app.dispatch(CommandBar.cancelType));
        App.key(Canvas.FIRE); // From: "type an address" in focus
        final ScrollableContainer rows = (ScrollableContainer) field(w, "currentItem");
        App.waitFor("the rows in view", () -> rows.getIfAttached() != null && rows.getIfAttached().canReceiveInput());
        keys(Canvas.DOWN, 2); // past "point on the map" to the newest recent place
        assertEquals(7, field(w, "viewState"));
        App.key(Canvas.FIRE);
        assertEquals(0, field(w, "viewState"));
        assertEquals("Brookside", ((CheckGroup) field(w, "request")).origin.text);
    }

    @Test
    public void missingEndThenUnknownPlace() throws Exception {
        AppController app = App.startOnMap();
        DirectionsWizard w = form(app, 2, "Brookside", null);
        keys(Canvas.DOWN, 2);
        select(w.parentNode);
        // no request: the form stays, with the status text of the missing end
        assertTrue(w.active);
        assertEquals(DirectionsWizard.endMissingText, field(app.view, "status"));
        App.key(Canvas.FIRE);
        select((ScrollableContainer) field(w, "currentItem"));
        type(w, "Nowhere");
        App.key(Canvas.DOWN);
        select(w.parentNode);
        // the server finds no such place: the form opens again with its message
        App.waitFor("the form again", () -> app.pages.currentState == w && field(app.view, "status") != null
                && !DirectionsWizard.endMissingText.equals(field(app.view, "status")));
        assertEquals(Strings.format(Platform.getString(23), "Nowhere"), field(app.view, "status"));
        // the travel mode is remembered across a restart
        final AppController again = App.restart();
        App.onUi(() -> again.dispatch(CommandBar.cancelType));
        assertEquals(4, field(again.pages.getMapRequest(), "tabFlag"));
    }

    @Test
    public void ambiguousStartChosenAndConfirmed() throws Exception {
        final AppController app = App.startOnMap();
        DirectionsWizard w = form(app, 0, "Springfield", "Tulsa");
        App.key(Canvas.DOWN);
        select(w.parentNode);
        App.waitFor("the places to choose from", () -> app.layers.chooseSource() == app.layers.pendingQuery);
        assertEquals(3, app.layers.pendingQuery.getNavigator().getSize());
        App.key(Canvas.FIRE);
        final MenuScreen confirm = app.pages.getInfoPanel();
        assertTrue(confirm.active);
        // Start: the places again (13); the next one is chosen
        select((ScrollableContainer) field(confirm, "canvas"));
        App.waitFor("the places again", () -> app.layers.chooseSource() == app.layers.pendingQuery);
        App.key('6');
        App.key(Canvas.FIRE);
        assertTrue(confirm.active);
        assertNotEquals(39781700, confirm.item.origin.position.lat);
        // go: the directions from the chosen place
        keys(Canvas.DOWN, 2);
        select((ScrollableContainer) field(confirm, "canvas"));
        App.waitFor("the route", () -> app.layers.gpsSource.getNavigator() != null);
        Directions route = (Directions) app.layers.gpsSource.getNavigator();
        assertEquals(0, route.kind);
        assertEquals(confirm.item.origin.position, route.origin.position);
    }
}
