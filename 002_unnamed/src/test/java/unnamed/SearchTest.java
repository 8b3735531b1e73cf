/*
 * Drives the map app's search through its own screens, keys and commands. Each test first calls
 * onMap, which restarts the app on the map. type and search send a query through the search page's
 * text box, then wait until app.searchState holds a different Route object. The tests then check
 * the result layer, its navigator's flag and index, the view's status text, the recent-search and
 * recent-location lists, and the pages that result links open. The helpers keep no state of their
 * own: everything they read lives in the AppController and the App harness, so search only returns
 * once the answer has replaced the Route.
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

/** The search, its results, "did you mean", modify search, recent searches, the result links. */
public class SearchTest {

    /** The app on the map of Springfield, Illinois, with the search item in its Menu (experiment groups 1 to 3). */
    private static AppController onMap() throws Exception {
        // The experiment group is stored on the UI thread before App.restart, so the controller
        // the restart builds is the one that starts with group 1.
        App.start();
        App.onUi(() -> Serializer.store("EXP_GROUP", 1));
        AppController app = App.restart();
        // The map counts as shown once no page is left on the pages stack.
        App.waitFor("the map", () -> !app.pages.hasState());
        return app;
    }

    private static Object field(Object target, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, so a field declared in a superclass
        // throws NoSuchFieldException; setAccessible lets private fields be read.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /** The search page from the Menu, the text typed in its text box, OK. */
    private static NavigationRequest type(AppController app, String text) throws Exception {
        // Picking the command of type CommandBar.backType opens the search page here, which must
        // then be the page in front before any key is sent to it.
        App.pick(CommandBar.backType);
        NavigationRequest page = app.pages.getNavRequest();
        assertSame(page, app.pages.currentState);
        // Fire on the search page opens its text box, which App.current then returns once the
        // display has switched.
        App.key(Canvas.FIRE);
        App.waitFor("the text box", () -> App.current() instanceof TextBox);
        TextBox box = (TextBox) App.current();
        box.setString(text);
        // The page's OK command is read from its handle and then run directly through
        // commandAction, rather than found on a soft key.
        Command ok = (Command) field(page.handle, "positiveCommand");
        long shown = System.currentTimeMillis();
        // the box takes no command in its first second
        App.waitFor("a second", () -> System.currentTimeMillis() > shown + 1100);
        // commandAction runs through App.onUi so that it executes on the UI thread, like a real
        // key press.
        App.onUi(() -> page.handle.commandAction(ok, box));
        return page;
    }

    /** The search typed, and its answer shown. */
    private static void search(AppController app, String text) throws Exception {
        // The Route in place before typing is kept, so the wait below only ends when the answer
        // has installed a new Route object.
        Route before = app.searchState;
        // The page going inactive shows the query was accepted; a blank query leaves it active, as
        // the first test checks.
        assertFalse(type(app, text).active);
        App.waitFor("the answer", () -> app.searchState != before);
        // App.sync runs after the new Route appears, so the caller's assertions see the state once
        // the answer has been handled.
        App.sync();
    }

    private static CellSource results(AppController app) {
        return app.layers.cellSource;
    }

    private static String name(ScreenBase layer, int i) {
        // The cast assumes every entry of the layer is a Placemark; any other entry throws
        // ClassCastException.
        return ((Placemark) layer.getNavigator().getEntry(i)).getLabel();
    }

    @Test
    public void aSearchShowsItsPlacesOnTheMapWithTheFocusedOnesBubbleAndInAList() throws Exception {
        AppController app = onMap();
        search(app, "breakfast");
        CellSource layer = results(app);
        // chooseSource returning the results layer means that layer is the one the map shows.
        assertSame(layer, app.layers.chooseSource());
        assertEquals(2, layer.getNavigator().getSize());
        assertEquals("Blue Plate Diner", name(layer, 0));
        assertEquals("Ace Diner", name(layer, 1));
        // Flag 1 is the state right after a search. Below, '#' turns it to 3 and Fire on a row
        // turns it back to 1. Fire on a focused result opens its details and gives 2, and the
        // right soft key returns to 1.
        assertEquals(1, layer.getNavigator().getFlag());
        assertEquals(layer.getNavigator().getCurrent().getGeometry(), app.view.getCenterCell());
        // Index 0 of the recent searches is the newest query.
        assertEquals("breakfast", RecentSearches.getOrCreate("queryMemory").getAll()[0]);

        // Key '6' moves the focus from result 0 to result 1, and the map recentres on it.
        App.key('6');
        assertEquals(1, layer.getNavigator().getIndex());
        assertEquals(layer.getNavigator().getCurrent().getGeometry(), app.view.getCenterCell());
        App.key('#');
        assertEquals(3, layer.getNavigator().getFlag());
        // In the list, UP moves from row 1 to row 0, and Fire chooses it, giving flag 1 and index
        // 0.
        App.key(Canvas.UP);
        App.key(Canvas.FIRE);
        assertEquals(1, layer.getNavigator().getFlag());
        assertEquals(0, layer.getNavigator().getIndex());

        // the details: name, address, phone and the links
        App.key(Canvas.FIRE);
        assertEquals(2, layer.getNavigator().getFlag());
        // The first link focused in the details is the phone number.
        assertEquals("tel:+12175550112", layer.getUrl());
        App.softRight();
        assertEquals(1, layer.getNavigator().getFlag());

        // an empty query does nothing; one that finds nothing shows the answer's message
        assertTrue(type(app, "  ").active);
        App.softRight();
        assertFalse(app.pages.hasState());
        search(app, "zzzz");
        // A query that finds nothing sets the status to error message 10 and leaves the previous
        // results layer on the map.
        assertEquals(Platform.getErrorMessage(10), field(app.view, "status"));
        assertSame(layer, app.layers.chooseSource());
    }

    @Test
    public void moreResultsComeAPageAtATime() throws Exception {
        AppController app = onMap();
        search(app, "diner");
        // eleven diners near the map centre, nearest first: a page of ten and one more
        assertEquals(10, app.searchState.getSize());
        // stepLimit is the total of 11 and getSize the 10 on this page, so getPageCount gives 0
        // for the first page and getRemainingSteps gives 11 - 10 = 1.
        assertEquals(11, app.searchState.stepLimit);
        assertEquals(0, app.searchState.getPageCount());
        assertEquals(1, app.searchState.getRemainingSteps());
        assertEquals("Corner Diner", name(results(app), 0));
        App.key('#');
        CellSource layer = results(app);
        // Text 116 is the row of the list that asks for the next page.
        fireOnRow(app, layer, Platform.getString(116));
        // The next page is the same query at offset 10: page 1 with 11 - 10 - 1 = 0 remaining.
        assertEquals(10, app.searchState.offset);
        assertEquals("diner", app.searchState.version);
        assertEquals("Koke Mill Diner", name(layer, 0));
        assertEquals(1, app.searchState.getPageCount());
        assertEquals(0, app.searchState.getRemainingSteps());
        Route second = app.searchState;
        // Key '4' asks for the previous page, which arrives as a new Route back at offset 0.
        App.key('4');
        App.waitFor("the first page again", () -> app.searchState != second);
        assertEquals(0, app.searchState.offset);
        assertEquals(10, app.searchState.getSize());
    }

    @Test
    public void theLinksOfAResultReachThePhoneAndTheDirectionsForm() throws Exception {
        AppController app = onMap();
        final String[] asked = new String[1];
        // The listener records the text of each message the emulator shows; the phone link is seen
        // to work when a message ending in the tel: URL arrives.
        org.microemu.app.ui.Message.addListener((level, title, text, error) -> asked[0] = text);
        search(app, "breakfast");
        CellSource layer = results(app);
        // The first Fire opens the details and the second follows their first link, the phone
        // number.
        App.key(Canvas.FIRE);
        App.key(Canvas.FIRE);
        App.waitFor("the phone asked", () -> asked[0] != null && asked[0].endsWith("tel:+12175550112"));

        // The dirto: link opens the directions form with the result as destination, under its name
        // and at its position.
        follow(layer, "dirto:");
        DirectionsWizard form = app.pages.getMapRequest();
        assertSame(form, app.pages.currentState);
        RouteOptions to = ((CheckGroup) field(form, "request")).destination;
        assertEquals("Blue Plate Diner", to.label);
        assertEquals(layer.getNavigator().getCurrent().getGeometry(), to.position);
        // The form is closed on the UI thread so the test ends with the map in front.
        App.onUi(() -> form.deactivate());
    }

    @Test
    public void aResultSavedThroughItsLinkFillsTheFirstFreeSlotUnderItsName() throws Exception {
        AppController app = onMap();
        ChoiceMenu places = app.pages.getTripState();
        // Slot 0 is filled with Home first, so slot 1 is the first free slot the saved result must
        // take.
        App.onUi(() -> places.items.matches(Placemark.create(new LatLng(39781700, -89650100), "Home"), 0));
        search(app, "breakfast");
        follow(results(app), "hotkey:");
        // The favourites page goes inactive once the result has been saved; the status then shows
        // text 197.
        App.waitFor("the place saved", () -> !places.active);
        assertEquals("Blue Plate Diner", places.items.peekItem(1).getLabel());
        assertEquals(Platform.getString(197), field(app.view, "status"));
    }

    @Test
    public void aSavedPlaceChosenFromFavouritesIsTheStartUnderItsName() throws Exception {
        AppController app = onMap();
        search(app, "breakfast");
        follow(results(app), "hotkey:");
        App.waitFor("the place saved", () -> !app.pages.getTripState().active);
        // Dispatching cancelType brings up the directions form, whose From row the first Fire then
        // opens.
        App.onUi(() -> app.dispatch(CommandBar.cancelType));
        DirectionsWizard w = app.pages.getMapRequest();
        App.key(Canvas.FIRE); // the From row
        ScrollableContainer rows = (ScrollableContainer) DirectionsTest.field(w, "currentItem");
        // At most six DOWN presses move the focus onto the wildcard row, so a missing row cannot
        // keep the loop running.
        for (int i = 0; i < 6 && !BaseComponent.isWildcardField(rows); i++) {
            App.key(Canvas.DOWN);
        }
        DirectionsTest.select(rows); // "From favourites"
        App.key(Canvas.FIRE); // its first slot
        assertEquals("Blue Plate Diner", ((CheckGroup) DirectionsTest.field(w, "request")).origin.label);
    }

    @Test
    public void clearInTheMenuTakesTheResultsOffTheMap() throws Exception {
        AppController app = onMap();
        search(app, "breakfast");
        // The command of type CommandBar.exitType is the Menu's Clear: afterwards no layer is
        // chosen and the right soft key shows Settings.MENU again.
        App.pick(CommandBar.exitType);
        assertNull(app.layers.chooseSource());
        assertSame(Settings.MENU, app.getRightCommand());
    }

    /** In the list of the layer, DOWN to the row of the text, then Fire on it: the search it asks for answered. */
    private static void fireOnRow(AppController app, ScreenBase layer, String text) throws Exception {
        // At most 20 DOWN presses look for the row. If the text is never focused, Fire still goes
        // to whatever row is focused, and the caller's assertions decide.
        for (int i = 0; i < 20 && !text.equals(ScreenBase.getFocusedText(layer.focusGroup)); i++) {
            App.key(Canvas.DOWN);
        }
        // Waiting until the selected component can receive input gives the list time to scroll the
        // row into view before Fire.
        App.waitFor("the row scrolled into view", () -> layer.focusGroup.getSelected().canReceiveInput());
        Route before = app.searchState;
        App.key(Canvas.FIRE);
        App.waitFor("the search answered", () -> app.searchState != before);
        App.sync();
    }

    /** Opens the details of the focused result and the link whose URL starts so. */
    private static void follow(CellSource layer, String prefix) throws Exception {
        App.key(Canvas.FIRE);
        // getUrl is null on a row with no link, so null is checked before startsWith.
        while (layer.getUrl() == null || !layer.getUrl().startsWith(prefix)) {
            App.key(Canvas.DOWN);
        }
        App.key(Canvas.FIRE);
    }

    @Test
    public void theMapCentrePopupSearchesNearHereAndStartsDirectionsOrFavourites() throws Exception {
        AppController app = onMap();
        LatLng centre = app.view.getCenterCell();
        // Fire on the map with no result layer opens the MenuListScreen popup for the map centre.
        App.key(Canvas.FIRE);
        assertTrue(app.pages.currentState instanceof MenuListScreen);
        // Three DOWN presses reach the fourth row, which opens the search page with message "c",
        // the search near here.
        for (int i = 0; i < 3; i++) {
            App.key(Canvas.DOWN);
        }
        App.key(Canvas.FIRE);
        assertSame(app.pages.getNavRequest(), app.pages.currentState);
        assertEquals("c", app.pages.getNavRequest().message);
        App.softRight();
        assertFalse(app.pages.hasState());

        // The first Fire opens the popup and the second picks its first row: a directions form
        // starting at the map centre, with no destination.
        App.key(Canvas.FIRE);
        App.key(Canvas.FIRE);
        DirectionsWizard form = app.pages.getMapRequest();
        assertSame(form, app.pages.currentState);
        assertEquals(centre, ((CheckGroup) field(form, "request")).origin.position);
        assertNull(((CheckGroup) field(form, "request")).destination);
        App.onUi(() -> form.deactivate());

        // Two DOWN presses in the popup reach its third row, which brings the favourites page to
        // the front.
        App.key(Canvas.FIRE);
        App.key(Canvas.DOWN);
        App.key(Canvas.DOWN);
        App.key(Canvas.FIRE);
        assertSame(app.pages.getTripState(), app.pages.currentState);
    }

    @Test
    public void didYouMeanOffersTheTownsAndSearchesAgainInTheOneChosen() throws Exception {
        AppController app = onMap();
        search(app, "pizza near springfield");
        // A query naming an ambiguous town shows pendingQuery, a choice of three towns, in place
        // of results.
        SelectionEditor choice = app.layers.pendingQuery;
        assertSame(choice, app.layers.chooseSource());
        assertEquals(3, choice.getNavigator().getSize());
        assertEquals("Springfield, Illinois", choice.getSelectedName());
        // '#' turns the choice into its list (flag 3), and '#' again turns it back (flag 1).
        App.key('#');
        assertEquals(3, choice.getNavigator().getFlag());
        App.key('#');
        assertEquals(1, choice.getNavigator().getFlag());
        // Key '6' moves to the next town, which Fire then searches in.
        App.key('6');
        assertEquals("Springfield, Missouri", choice.getSelectedName());
        Route before = app.searchState;
        App.key(Canvas.FIRE);
        App.waitFor("the answer", () -> app.searchState != before);
        App.sync();
        // The query is rebuilt as "pizza loc: " plus the chosen town, and the recent-search list
        // keeps it in lower case.
        assertEquals("pizza loc: Springfield, Missouri", app.searchState.version);
        assertSame(results(app), app.layers.chooseSource());
        assertEquals("Ozark Pizza Kitchen", name(results(app), 0));
        assertEquals("pizza loc: springfield, missouri", RecentSearches.getOrCreate("queryMemory").getAll()[0]);

        // back leaves the choice with no search
        search(app, "pizza near springfield");
        Route shown = app.searchState;
        // The right soft key takes the choice off the map without changing searchState, which
        // stays the same Route object.
        App.softRight();
        assertNull(app.layers.chooseSource());
        assertSame(shown, app.searchState);
    }

    @Test
    public void aRowOfTheChoiceChosenByFireSearchesInThatPlace() throws Exception {
        AppController app = onMap();
        search(app, "pizza near springfield");
        // The choice is first switched to its list, so that fireOnRow can step through its rows.
        App.key('#');
        fireOnRow(app, app.layers.pendingQuery, "Springfield, Massachusetts");
        assertEquals("Riverside Pizza", name(results(app), 0));
    }

    @Test
    public void modifySearchOffersItsOptionsAndEachStartsTheSearchItBuilds() throws Exception {
        AppController app = onMap();
        search(app, "breakfast");
        App.key(Canvas.FIRE);
        // At most 10 DOWN presses in the details look for the modify-search link.
        for (int i = 0; i < 10 && !"modifysearch:0".equals(results(app).getUrl()); i++) {
            App.key(Canvas.DOWN);
        }
        App.key(Canvas.FIRE);
        assertTrue(app.pages.isTripActive());
        App.softRight();
        assertFalse(app.pages.hasState());

        // setMode((byte) 0) on the UI thread brings up the modify-search form; the line below
        // casts that form to ConfigForm.
        App.onUi(() -> app.pages.setMode((byte) 0));
        App.key(Canvas.DOWN);
        App.key(Canvas.FIRE);
        Route before = app.searchState;
        // The search the option builds keeps the query "breakfast" with requestType 0, and the
        // form closes.
        App.waitFor("the new search", () -> app.searchState != before);
        assertEquals("breakfast", app.searchState.version);
        assertEquals(0, app.searchState.requestType);
        assertFalse(app.pages.hasState());

        App.onUi(() -> app.pages.setMode((byte) 0));
        ConfigForm form = (ConfigForm) app.pages.currentState;
        // This loop stops only when the focused text equals text 96, so that row must exist in the
        // form.
        while (!Platform.getString(96).equals(ScreenBase.getFocusedText(form.currentScreen))) {
            App.key(Canvas.DOWN);
        }
        App.key(Canvas.FIRE);
        assertSame(app.pages.getNavRequest(), app.pages.currentState);
        // That option opens the search page with message "o".
        assertEquals("o", app.pages.getNavRequest().message);
    }

    @Test
    public void recentSearchesAndPlacesAreKeptAcrossARestartAndARecentOneSearchesAgain() throws Exception {
        AppController app = onMap();
        search(app, "breakfast");
        search(app, "tulsa");
        assertEquals("Tulsa", name(results(app), 0));
        // a restart: the lists are read again from the record store
        RecentSearches.getOrCreate("queryMemory").reset();
        MruList.getOrCreate("locationMemory").reset();
        AppController again = App.restart();
        App.waitFor("the map", () -> !again.pages.hasState());
        MruList places = MruList.getOrCreate("locationMemory");
        // The Tulsa result's position is the last entry of the recent-location list.
        assertEquals(new LatLng(36154000, -95992800), places.getItem(places.size() - 1).position);

        App.pick(CommandBar.backType);
        NavigationRequest page = again.pages.getNavRequest();
        // The search page opened from the Menu carries message "m", and its recent rows follow
        // newest first: "tulsa", then "breakfast".
        assertEquals("m", page.message);
        App.key(Canvas.DOWN);
        assertEquals("tulsa", ScreenBase.getFocusedText(page.parentNode));
        App.key(Canvas.DOWN);
        assertEquals("breakfast", ScreenBase.getFocusedText(page.parentNode));
        Route before = again.searchState;
        App.key(Canvas.FIRE);
        assertFalse(page.active);
        // Fire on a recent row closes the page and starts that search again; the query then moves
        // back to the front of the recent list.
        assertEquals(1, page.getCount());
        App.waitFor("the answer", () -> again.searchState != before);
        assertEquals("breakfast", again.searchState.version);
        assertEquals("breakfast", RecentSearches.getOrCreate("queryMemory").getAll()[0]);
    }
}
