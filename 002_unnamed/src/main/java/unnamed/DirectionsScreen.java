/*
 * Shows a route's directions as a scrollable list and lets the user answer the route's questions,
 * switching between page layouts through an integer mode. A route must be passed to setDirections
 * before onShow, which either lists the steps (mode 1) or hands a chosen step to the
 * DirectionsPanel. Each setMode call rebuilds the whole page through buildUi, and handleEvent and
 * handleInput turn focused rows and keys into mode changes, route switches or step choices. In
 * mode 2 the inputs held in items are gathered by saveChanges into the route's entries.
 * saveDirections and loadDirections write the route to device storage and read it back.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

//Screen for viewing/ editing directions

public final class DirectionsScreen extends AbstractPage
{

    /**
     * Text labels fetched once by string id in the static block below.
     */
    private static final String distanceLabel;
    private static final String durationLabel;
    private static final String previousRouteText;
    private static final String nextRouteText;
    private static final String fixedOriginLabel;
    public static final String listTitle;
    public static final String savedTitle;
    public static final String headerTitle;
    public static final String footerText;
    public static final String emptyText;
    public static final String statusPrefix;
    /**
     * Key codes that switch to the next or previous route, read from the platform properties
     * NextKey and PrevKey with defaults 54 and 52.
     */
    private final int nextKeyCode;
    private final int prevKeyCode;
    /**
     * Receives the route after a step is chosen, through onSourceUpdated in setScrollIndex.
     */
    private final DirectionsPanel directionsStore;
    private final Listener3 callback;
    private final ViewHost viewHost;
    private final TextFont fontRegular;
    private final TextFont fontTitle;
    private final TextFont fontSmall;
    private static Platform platform = Platform.instance();
    /**
     * Replaced by every buildUi call and set to null by onHide; refresh checks it for null before
     * reading the selection.
     */
    private ScrollableContainer form;
    /**
     * One entry per routeSteps element, filled when mode 2 is built and read back by saveChanges.
     */
    private GraphicsContext items[];
    /**
     * Number of focusable answer rows in mode 2: one per check box plus one per choice of each
     * choice question.
     */
    private int itemCount;
    public Directions directions;
    /**
     * Route that was current before moveToNext made a copy; setDirections attaches an incoming
     * kind-6 route to it and then clears it.
     */
    private Directions previousDirections;
    private Slider scroller;
    /**
     * Status row made in mode 1 and the time it was last written; canHandle rewrites the row using
     * these two.
     */
    private TextItem2 statusLabel;
    private long lastRefreshTime;
    /**
     * Page layout: 1 lists the steps, 2 lists the questions, and 0, 3, 4 and 5 are states in which
     * isLocked is true and buildUi adds no rows.
     */
    public int mode;
    /**
     * Focused positions remembered for mode 1 (A) and mode 2 (B), so a rebuild puts the focus back
     * where it was.
     */
    private int cursorIndexA;
    private int cursorIndexB;
    /**
     * Question records looked up from the route's stepKeys in setDirections; empty until then.
     */
    private Vector routeSteps = new Vector(0);

    /**
     * savedTitle and footerText each have a touch-screen variant and a key-driven variant; every
     * other string has a single form.
     */
    static
    {
        listTitle = Platform.getString(239);
        headerTitle = Platform.getString(33);
        if(!Platform.isTouchScreen())
        {
            savedTitle = Platform.getString(461);
        }
        else
        {
            savedTitle = Platform.getString(474);
        }
        if(Platform.isTouchScreen())
        {
            footerText = Platform.getString(475);
        }
        else
        {
            footerText = Platform.getString(462);
        }
        emptyText = Platform.getString(483);
        statusPrefix = Platform.getString(35);
        distanceLabel = Platform.getString(401);
        durationLabel = Platform.getString(91);
        previousRouteText = Platform.getString(253);
        nextRouteText = Platform.getString(256);
        fixedOriginLabel = Platform.getString(315);
    }

    private int getContentWidth()
    {
        return form.getContentWidth();
    }

    /**
     * Position of the row that form reports through getIfAttached, as counted by
     * Formatter.indexOf; handleEvent compares it with the step count.
     */
    private int getCurrentPosition()
    {
        Widget item = form.getIfAttached();
        return Formatter.indexOf(form, item);
    }

    /**
     * Every mode change rebuilds the page from scratch, so rows added for the old mode are
     * dropped.
     */
    private int setMode(int screenMode)
    {
        mode = screenMode;
        buildUi();
        return screenMode;
    }

    /**
     * After this, paint, handleInput and handleEvent need a rebuild through setMode or refresh,
     * since they use scroller and form.
     */
    public final void onHide()
    {
        scroller = null;
        form = null;
    }

    private static String getStatusText()
    {
        return Strings.format(statusPrefix, TimeFormat.statusValue());
    }

    private static void logInfo(String direction)
    {
        Log.write((short)56, "ir", direction);
    }

    private static void logSave(String direction)
    {
        Log.write((short)4, "sa", direction);
    }

    /**
     * Writes one log entry whose fields are a=, o= and v= followed by the three values;
     * saveChanges uses it for the key and value of a changed answer.
     */
    private static void logEvent(String s, String q, String v)
    {
        Log.write((short)4, "o", Log.join(new String[] {"a=" + s, "o=" + q, "v=" + v}));
    }

    private TextItem addLabel(String text, boolean bold)
    {
        return ScreenBase.createTextItem(form, text, bold, TextItem2.DEFAULT_STYLE);
    }

    /**
     * Modes 1 and 2 offer Cancel on the right; every other mode offers nothing.
     */
    public final Command2 getRightCommand()
    {

        switch(mode)
        {
            case 2:
            case 1:
                return Settings.CANCEL;
        }
        return null;
    }

    /**
     * Mode 2 offers Details on the left; every other mode offers Select, except on touch screens,
     * which get nothing.
     */
    public final Command2 getLeftCommand()
    {
        switch(mode)
        {
            case 2:
                return Settings.DETAILS;
            default:
                if(!Platform.isTouchScreen())
                {
                    return Settings.SELECT;
                }
                else
                {
                    return null;
                }
        }
    }

    /**
     * Starts in mode 1, with no route held until setDirections is called.
     */
    public DirectionsScreen(NavigationController controller, DirectionsPanel route, ViewHost viewhost, Listener3 momentotracker)
    {
        super(controller, null);
        items = null;
        itemCount = 0;
        viewHost = viewhost;
        callback = momentotracker;
        directionsStore = route;
        nextKeyCode = platform.getIntProperty("NextKey", 54);
        prevKeyCode = platform.getIntProperty("PrevKey", 52);
        fontRegular = StyleFactory.createPlainStyle(false);
        fontTitle = StyleFactory.createHeaderStyle();
        fontSmall = StyleFactory.createBoldStyle(false);
        mode = 1;
    }

    /**
     * Switches to the previous (-1) or next (+1) route. The current route is kept in
     * previousDirections, and a copy with the same end points and with routeState set to the
     * direction becomes current. Mode 3 then locks the page.
     */
    private void moveToNext(int direction)
    {
        previousDirections = directions;
        directions = ((IconListRecord) previousDirections).copy();
        directions.pointA = previousDirections.pointA;
        directions.pointB = previousDirections.pointB;
        directions.routeState = direction;
        setMode(3);
    }

    /**
     * Hands the chosen step to the DirectionsPanel: the page is locked in mode 4, the route's
     * current step is set to index, and the panel is told its source changed.
     */
    private void setScrollIndex(int index)
    {
        setMode(4);
        directions.setIndex(index);
        directionsStore.onSourceUpdated(directions);
    }

    public final void paint(GraphicsContext graphics)
    {
        // The page is drawn first and viewHost paints after it, so the host's drawing lands on
        // top.
        scroller.paint(graphics, 0, 0);
        viewHost.paint(graphics);
    }

    /**
     * Maps a step index to its row position. With a fixed origin row in front, step 0 is at
     * position 1, so offsetForCurrent(2) gives 3; without that row the index is unchanged.
     */
    private int offsetForCurrent(int index)
    {
        int firstItemOffset;
        if(directions.hasFixedOrigin())
        {
            firstItemOffset = 1;
        }
        else
        {
            firstItemOffset = 0;
        }
        return index + firstItemOffset;
    }

    public final boolean isLocked()
    {
        return (mode == 0) || (mode == 3) || (mode == 4) || (mode == 5);
    }

    /**
     * Modes 2 and 3 count as paused, so mode 3 is both paused and locked.
     */
    public final boolean isPaused()
    {
        return (mode == 2) || (mode == 3);
    }

    /**
     * Used on the (duration, distance) totals of a group of segments: true once the first exceeds
     * 480 or the second exceeds 666.
     */
    private static boolean isLongGroup(int duration, int distance)
    {
        if((duration > 480 || distance > 666))
        {
            return true;
        }
        return false;
    }

    /**
     * A touch on a cell that reports -3 is handled as the key event CharRange.forIndex(7), so it
     * goes through handleEvent like a key. A cell of -2 gives 3, the value handleEvent returns
     * when it takes no action, and any other cell gives 4.
     */
    public final int handleInput(InputEvent input)
    {
        int at = scroller.findCell(input);
        switch(at)
        {
            case -3:
                return handleEvent(CharRange.forIndex(7));
            case -2:
                return 3;
        }
        return 4;
    }

    /**
     * A currentStep of -1 means no step is chosen: a RouteResponse goes straight to step 0, and
     * anything else shows the step list. When a step is chosen, cursorIndexA is set to that step's
     * row so the list reopens on it, and the page hands over to that step.
     */
    public final void onShow()
    {
        int i = directions.currentStep;
        if(i == -1)
        {
            if(directions instanceof RouteResponse)
            {
                prepareSwitch();
                setScrollIndex(0);
            }
            else
            {
                setMode(1);
            }
        }
        else
        {
            cursorIndexA = offsetForCurrent(i);
            prepareSwitch();
            setScrollIndex(i);
        }
    }

    public final boolean canHandle(boolean forinput)
    {
        // Refresh the status line at most every ten seconds
        if((mode == 1) && statusLabel != null && Math.abs(System.currentTimeMillis() - lastRefreshTime) > 10000L)
        {
            // Because of Math.abs in the test, a clock that moves backwards also triggers a
            // rewrite once the gap passes ten seconds.
            lastRefreshTime = System.currentTimeMillis();
            statusLabel.setText(getStatusText());
        }
        return recordElapsed(scroller);
    }

    /**
     * Position 0 uses focusFirstItem instead of looking up a row; any other position is looked up
     * with Formatter.itemAt and scrolled into view.
     */
    private void setScrollIndexFromPosition(int position)
    {
        if(position == 0)
        {
            form.focusFirstItem();
            return;
        }
        else
        {
            form.ensureVisible(Formatter.itemAt(form, position));
            return;
        }
    }

    /**
     * Rebuilds the page for the current mode while keeping the selected child: its index is read
     * before buildUi replaces form and is looked up again in the new form. Nothing happens while
     * the page is inactive.
     */
    public final void refresh()
    {
        if(active)
        {
            int selectedIndex = -1;
            if(form != null)
            {
                selectedIndex = form.indexOf(form.getSelected());
            }
            buildUi();
            // A value of -1 means there was no form or no selection, so the new page keeps the
            // focus buildUi gave it.
            if(selectedIndex != -1)
            {
                form.ensureVisible(form.getChild(selectedIndex));
            }
        }
    }

    /**
     * When the page is ready, or the map layer shows the route, the route is written as a new
     * record. Otherwise the saved record is deleted. Write errors are dropped without notice.
     */
    public final void saveDirections()
    {
        StorageAccess storage = platform.storage();
        if(active || directionsStore.isVisible())
        {
            try
            {
                // The route is written to memory first, so a writeState failure leaves storage
                // untouched.
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                directions.writeState(out);
                storage.addRecord(bytes.toByteArray(), "PROTO_SAVED_DIRECTIONS_DB");
                return;
            }
            catch(IOException e)
            {
                return;
            }
            catch(OutOfMemoryError error)
            {
                Log.error("UI-DL save", error);
                return;
            }
        }
        else
        {
            storage.deleteFile("PROTO_SAVED_DIRECTIONS_DB");
            return;
        }
    }

    /**
     * Returns the route stored by saveDirections, or null when no record can be opened or reading
     * it throws an IOException. A restored RouteResponse has refreshAll called on it before it is
     * returned.
     */
    public static Directions loadDirections(RemoteIconCache imageFactory)
    {
        StorageAccess storage = platform.storage();
        // With traffic enabled, the SAVED_DIRECTIONS file is written with null and
        // SAVED_DIRECTIONS_DB is deleted before the PROTO_ record is read.
        if(Route.getInstance().isTrafficEnabled())
        {
            storage.writeFile("SAVED_DIRECTIONS", null);
            storage.deleteFile("SAVED_DIRECTIONS_DB");
        }
        DataInput in = Serializer.openRecord(storage, "PROTO_SAVED_DIRECTIONS_DB");
        if(in != null)
        {
            try
            {
                Directions directions = Directions.read(in, imageFactory);
                if(directions instanceof RouteResponse)
                {
                    directions.refreshAll();
                }
                return directions;
            }
            catch(IOException ioexception)
            {
                Log.error("UI-TDW", ioexception);
            }
        }
        return null;
    }

    /**
     * Collects the current answers, logs each one that is new or differs from the route's stored
     * entries, and stores them as the route's entries. Entries are compared by field 1 (key) and
     * field 2 (value). A key found only among the old entries does not count as a change.
     */
    private void saveChanges()
    {
        // items was sized to routeSteps when mode 2 was built, so records holds one status per
        // question.
        RecordStream records[] = new RecordStream[items.length];
        for(int i = 0; i < records.length; i++)
        {
            records[i] = items[i].buildStatus();
        }

        boolean changed = false;
        RecordStream oldEntries[] = directions.routeEntries;
        // Maps each old key to its old value; when keys repeat, the later entry wins.
        Hashtable oldValues = new Hashtable();
        int j = 0;
        do
        {
            if(j >= oldEntries.length)
            {
                break;
            }
            RecordStream entry = oldEntries[j];
            oldValues.put(new Integer(entry.readInt(1)), new Integer(entry.readInt(2)));
            j++;
        } while(true);
        int k = 0;
        do
        {
            if(k >= records.length)
            {
                break;
            }
            RecordStream record = records[k];
            Integer key = new Integer(record.readInt(1));
            Integer value = new Integer(record.readInt(2));
            // Example: with old entries {5→0}, a new record 5→1 logs c with o=5 and v=1; a new key
            // 7 that is missing from the map is logged the same way.
            if(!oldValues.containsKey(key) || !oldValues.get(key).equals(value))
            {
                changed = true;
                logEvent("c", key.toString(), value.toString());
            }
            k++;
        } while(true);
        // nc is logged once when no answer differs.
        if(!changed)
        {
            logEvent("nc", "", "");
        }
        directions.routeEntries = records;
        directions.save();
    }

    /**
     * Installs the route to show. For kind 6, the status bar says whether the previous or next
     * route is shown, chosen by the sign of routeState. If moveToNext kept an earlier route, the
     * new one is attached to it and the earlier route stays current. Log entries are then written
     * for alternates, start and end info, and questions. Finally the questions are looked up and
     * the mode-1 cursor is put on the first step.
     */
    public final void setDirections(Directions directions)
    {
        if(directions.fixed)
        {
            callback.onFixed(null);
        }
        if(directions.kind == 6)
        {
            if(directions.routeState < 0)
            {
                viewHost.setStatus(previousRouteText);
            }
            else
            {
                viewHost.setStatus(nextRouteText);
            }
            if(previousDirections != null)
            {
                directions.attach((Directions) previousDirections);
                // This reassigns the parameter, so every line below works with the earlier route.
                directions = previousDirections;
            }
        }
        previousDirections = null;
        this.directions = directions;
        if(directions.isAlternate())
        {
            logInfo("ha");
        }
        if(directions.startInfo != null)
        {
            logSave("sa");
        }
        if(directions.endInfo != null)
        {
            logSave("ea");
        }
        if(directions.stepKeys.length > 0)
        {
            logEvent("a", "", "");
        }
        routeSteps = Platform.resources().getAll(directions.stepKeys);
        // Row of step 0, which comes after the fixed origin row when that row is present.
        cursorIndexA = offsetForCurrent(0);
        cursorIndexB = 0;
    }

    /**
     * Handles a key in the current mode. It first saves the focused position into the mode's
     * cursor, then checks in order: the lastCode 8 key, lastCode 6 in mode 2, the next and
     * previous route keys on an editable route, and finally a row activation (getKeyAction gives
     * -3). Each branch that returns 1 stops the checks; falling through all of them returns 3.
     */
    public final int handleEvent(CharRange key)
    {
        // Clears any route-switch status message set by setDirections.
        viewHost.setStatus(null);
        Widget item = form.getIfAttached();
        int index = Formatter.indexOf(form, item);
        switch(mode)
        {
            case 1:
                cursorIndexA = index;
                break;
            case 2:
                cursorIndexB = index;
                break;
            default:
                break;
        }
        // lastCode 8 logs b (or nc in mode 2) and moves mode 1 to 0 and every other mode to 1.
        // Mode 0 ends the handling with 1; after a move to mode 1, the key goes on through the
        // checks below.
        if(key.lastCode == 8)
        {
            if(mode == 2)
            {
                logEvent("nc", "", "");
            }
            else
            {
                logSave("b");
            }
            setMode(mode == 1 ? 0 : 1);
            if(mode == 0)
            {
                return 1;
            }
        }
        // lastCode 6 in mode 2 stores the answers wherever the focus is.
        if(key.lastCode == 6 && mode == 2)
        {
            saveChanges();
            return 1;
        }
        // Example: the next key on an editable route logs l and calls moveToNext(1); the previous
        // key logs e and calls moveToNext(-1).
        if((key.code == nextKeyCode || key.code == prevKeyCode) && directions.isEditable())
        {
            String s;
            if(key.code == nextKeyCode)
            {
                s = "l";
            }
            else
            {
                s = "e";
            }
            logSave(s);
            int i;
            if(key.code == nextKeyCode)
            {
                i = 1;
            }
            else
            {
                i = -1;
            }
            moveToNext(i);
            return 1;
        }
        // Row activation. Example for an editable kind-0 route with 3 steps, questions and a fixed
        // origin: position 0 is the origin row (mode 5), positions 1 to 3 choose steps 0 to 2,
        // positions 4 and 5 switch to the previous and next route, and position 6 opens the
        // questions in mode 2.
        if(form.getKeyAction(key) == -3)
        {
            int pos = getCurrentPosition();
            switch(mode)
            {
                case 1:
                    int stepCount = directions.stepCount;
                    int firstItemOffset;
                    if(directions.hasFixedOrigin())
                    {
                        firstItemOffset = 1;
                    }
                    else
                    {
                        firstItemOffset = 0;
                    }
                    if(directions.hasFixedOrigin() && pos == 0)
                    {
                        logInfo("o");
                        setMode(5);
                        return 1;
                    }
                    // A position at or past the step rows is one of the rows buildUi adds after
                    // the steps; a position below them chooses that step.
                    if(pos - firstItemOffset >= stepCount)
                    {
                        if(pos == 0 + (stepCount + firstItemOffset))
                        {
                            moveToNext(-1);
                            return 1;
                        }
                        if(pos == 0 + (stepCount + firstItemOffset) + 1)
                        {
                            moveToNext(1);
                            return 1;
                        }
                        // This branch leaves through the break, so handleEvent returns 3 after
                        // opening the questions.
                        if(pos == 0 + (stepCount + firstItemOffset) + 2)
                        {
                            logEvent("od", "", "");
                            setMode(2);
                        }
                    }
                    else
                    {
                        logSave(String.valueOf(pos - firstItemOffset));
                        setScrollIndex(pos - firstItemOffset);
                        return 1;
                    }
                    break;
                case 2:
                    // Activating the position just past the itemCount answer rows stores the
                    // answers.
                    if(getCurrentPosition() == itemCount)
                    {
                        saveChanges();
                        return 1;
                    }
                    break;
            }
        }
        return 3;
    }

    /**
     * Builds a fresh scroller and form and fills them for mode 1 or 2; other modes get an empty
     * page. Nothing is built while the page is inactive, so setMode then changes the mode only.
     */
    private void buildUi()
    {
        if(active)
        {
            scroller = Formatter.createBox(false, true);
            form = (ScrollableContainer) scroller.getContent();
            switch(mode)
            {
                case 1:
                    //builds page, displays directions in order.
                    ScreenBase.createTextRowWithValue(form, headerTitle, -16777216, fontTitle);
                    ScreenBase.createTextRow(form, Strings.format(distanceLabel, DirectionsWizard.formatLocation(directions.origin)), -16777216, fontRegular, true);
                    ScreenBase.createTextRow(form, Strings.format(durationLabel, DirectionsWizard.formatLocation(directions.destination)), -16777216, fontRegular, true);
                    if(directions.hasFixedOrigin())
                    {
                        addLabel(fixedOriginLabel, false);
                    }
                    // The status row and its creation time are kept so canHandle can rewrite the
                    // row later.
                    statusLabel = ScreenBase.createTextRowWithValue(form, getStatusText(), -7566196, fontRegular);
                    lastRefreshTime = System.currentTimeMillis();
                    String statusText = directions.statusText;
                    if(!Strings.isEmpty(statusText))
                    {
                        ScreenBase.createTextRowWithValue(form, statusText, -65536, fontRegular);
                    }
                    // Step rows are built only for routes of kind 0.
                    if(directions.kind == 0)
                    {

                        // directions acts as a cursor: setIndex moves it to step l so that step's
                        // label and route can be read. The index saved in previousIndex is put
                        // back at the end, so the route's current step is unchanged after the
                        // loop.
                        for(int l = 0; l < directions.stepCount; l++)
                        {
                            int previousIndex = directions.currentStep;
                            GridLayout row = new GridLayout(false, 4);
                            directions.setIndex(l);
                            String name = directions.getLabel();
                            // A route with an alternative gets a marker glyph before its name.
                            if(directions.getRoute().hasAlternative())
                            {
                                name = Formatter.format('\uED3F') + " " + name;
                            }

                            TextItem2 nameLabel = new TextItem2(0, 0, getContentWidth() - 12, fontSmall, name);
                            nameLabel.color = -14006936;
                            if(!Strings.isEmpty(nameLabel.text))
                            {
                                row.addChild(nameLabel);
                            }
                            int written = 0;
                            long groupTime = 0L;
                            int groupDistance = 0;
                            int groupMinutes = 0;
                            int segmentIndex = 0;
                            StringBuffer times = new StringBuffer();
                            directions.setIndex(l);
                            // The segment at lastSegment is never read, because the loop reads
                            // only indices below it.
                            int lastSegment = directions.getRoute().getSegmentCount() - 1;
                            // Group consecutive kind-2 segments until their totals grow too large
                            do
                            {
                                String description = null;
                                long entryTime = 0L;
                                if(segmentIndex < lastSegment)
                                {
                                    Platform segment = directions.getRoute().getSegment(segmentIndex);
                                    // A segment that is not kind 2 ends the current run of kind-2
                                    // segments. If the run is short, its time is dropped and this
                                    // segment's time and name are shown. If the run is long, its
                                    // first time is shown and segmentIndex stays put, so the next
                                    // pass, with totals reset to zero, shows this segment.
                                    if(segment.kind() != 2)
                                    {
                                        if(!isLongGroup(groupMinutes, groupDistance))
                                        {
                                            entryTime = segment.getTime();
                                            description = segment.getName();
                                            segmentIndex++;
                                        }
                                        else
                                        {
                                            entryTime = groupTime;
                                        }
                                        groupMinutes = 0;
                                        groupDistance = 0;
                                        groupTime = 0L;
                                    }
                                    else
                                    {
                                        // Only the first segment of a run sets the run's time;
                                        // every kind-2 segment adds its distance and duration to
                                        // the totals that isLongGroup checks.
                                        if(groupTime == 0L)
                                        {
                                            groupTime = segment.getTime();
                                        }
                                        segmentIndex++;
                                        groupDistance += segment.getDistance();
                                        groupMinutes += segment.getDuration();
                                    }
                                }
                                else
                                {
                                    // Past the last read segment, the pending run's time is shown
                                    // and the totals are reset, which ends the loop.
                                    groupMinutes = 0;
                                    entryTime = groupTime;
                                    groupDistance = 0;
                                }
                                // A zero time shows nothing. Example: two kind-2 segments lasting
                                // 300 each (600 in total, above 480), then a kind-1 segment with
                                // time T and name N, give the run's first time, the separator
                                // glyph, then T followed by N.
                                if(entryTime != 0L)
                                {
                                    if(written != 0)
                                    {
                                        times.append(" ");
                                        times.append(Formatter.format('\uED17'));
                                        times.append(" ");
                                    } else
                                    {
                                        written = 1;
                                    }
                                    times.append(Formatter.format(TimeFormat.formatTime(entryTime)));
                                    if(!Strings.isEmpty(description))
                                    {
                                        times.append(" ");
                                        times.append(description);
                                    }
                                }
                            } while(segmentIndex < lastSegment || isLongGroup(groupMinutes, groupDistance));
                            String timesText = times.toString();
                            TextFont font = Platform.fitText(fontRegular, timesText, 1, 1);
                            TextItem2 bus = new TextItem2(0, 0, getContentWidth() - 12, font, timesText);
                            bus.color = -13599807;
                            row.addChild(bus);
                            ScreenBase.createToggleBarFor(row, form);
                            ScreenBase.createSeparator(form);
                            directions.setIndex(previousIndex);
                        }
                    }
                    // These two rows, added only for editable routes, are the ones handleEvent
                    // maps to the previous and next route.
                    if(directions.isEditable())
                    {
                        addLabel(savedTitle, false);
                        addLabel(footerText, false);
                    }
                    // The question row comes last and is added only when setDirections found
                    // questions.
                    if(!routeSteps.isEmpty())
                    {
                        addLabel(listTitle, false);
                    }
                    form.scrollToBottom();
                    break;

                // Mode 2 lists one input per question: a check box for type 0, and a group of
                // choice rows for type 1. Fields read are 1 id, 2 prompt, 3 type and 7 default
                // answer; a type-1 question's choices are its field-4 items, each labelled by its
                // field 6.
                case 2:
                    ScreenBase.createTextRowWithValue(form, listTitle, -16777216, fontTitle);
                    RecordStream allQuestionAnswers[] = directions.routeEntries;
                    boolean questionFound = false;
                    items = new GraphicsContext[routeSteps.size()];
                    int menuItemIndex = 0;
                    for(int i2 = 0; i2 < routeSteps.size(); i2++)
                    {
                        RecordStream stepItem = (RecordStream) routeSteps.elementAt(i2);
                        int type = stepItem.readInt(3);
                        int stepItemId = stepItem.readInt(1);
                        String prompt = stepItem.readString(2);
                        int defaultValue = stepItem.readInt(7);
                        int value = defaultValue;

                        // Use the saved answer for this item, if any
                        for(int i3 = 0; i3 < allQuestionAnswers.length; i3++)
                        {
                            if(allQuestionAnswers[i3].readInt(1) == stepItemId)
                            {
                                value = allQuestionAnswers[i3].readInt(2);
                                break;
                            }
                        }

                        // A check box gets a spacer in front only when the row before it belongs
                        // to a type-1 group, which questionFound records.
                        if(type == 0)
                        {
                            if(questionFound)
                            {
                                ScreenBase.addSpacer(form, 4);
                            }
                            questionFound = false;
                            CheckBoxRow checkbox = ScreenBase.createWrappedLabel(form, prompt);
                            checkbox.setChecked(value != 0);
                            items[i2] = GraphicsContext.createWithSettings(stepItemId, checkbox);
                            // menuItemIndex counts focusable answer rows: one for each check box
                            // and one for each choice.
                            menuItemIndex++;
                        } else
                        if(type == 1)
                        {
                            ScreenBase.addSpacer(form, 4);
                            ScreenBase.createTextRowWithValue(form, prompt, -16777216, fontSmall);
                            CheckGroup group = new CheckGroup(false);
                            items[i2] = GraphicsContext.createWithDataSource(stepItemId, group);
                            int answerCount = stepItem.countItems(4);
                            questionFound = true;
                            for(int j = 0; j < answerCount; j++)
                            {
                                menuItemIndex++;
                                String answer = stepItem.readItem(4, j).readString(6);
                                ScreenBase.createFieldRow(form, answer, group, fontRegular);
                            }

                            // A value outside the choice range falls back to the default; for
                            // example, with 3 choices a saved 5 becomes the default.
                            if(value >= answerCount || value < 0)
                            {
                                value = defaultValue;
                            }
                            group.getItem(value).apply();
                        }
                    }

                    ScreenBase.addSpacer(form, 4);
                    addLabel(emptyText, false);
                    // Stored for handleEvent, which treats the position equal to itemCount as the
                    // save row.
                    itemCount = menuItemIndex;
                    form.scrollToBottom();
                    break;
                default:
                    break;
            }
            // Focus goes back to the position remembered for the mode, replacing the scroll to the
            // bottom above.
            switch(mode)
            {
                case 1:
                    setScrollIndexFromPosition(cursorIndexA);
                    break;

                case 2:
                    setScrollIndexFromPosition(cursorIndexB);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The page gives way to the map layer that shows the chosen trip.
     */
    private void prepareSwitch()
    {
        deactivate();
    }

}
