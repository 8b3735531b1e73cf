package unnamed;

/** Shared by several roles; each group of members is marked with its role. */
public class Platform {
    // role: static services (text table, device flags, singleton) as dialogs and menus call them
    public static boolean legacyFlag;
    public static boolean swapSoftKeys;
    private static Platform instance;

    public Platform() {
    }

    public static Platform getInstance() {
        if (instance == null) {
            instance = new Platform();
        }
        return instance;
    }

    public static Platform instance() {
        return getInstance();
    }

    public static Platform getDefault() {
        return getInstance();
    }

    public static Platform current() {
        return getInstance();
    }

    public static Platform currentTheme() {
        return getInstance();
    }

    public static Platform getConfig() {
        return getInstance();
    }

    public static void init() {
        // gap: load the text tables before the first string is read
    }

    public static String getString(int id) {
        // gap: return text id from the main text table
        return "";
    }

    public static String getText(int id) {
        return getString(id);
    }

    public static String getLabel(int id) {
        // gap: return text id from the embedded text table
        return "";
    }

    public static String getStringAlt(int id) {
        // gap: return text id from the alternate text table
        return "";
    }

    public static String getLanguage() {
        String locale = System.getProperty("microedition.locale");
        return locale != null ? locale : "en";
    }

    public static String getAppProperty(String key) {
        // gap: return the MIDlet's application property
        return null;
    }

    public static boolean isTouchScreen() {
        // gap: true when the device has a pointer
        return false;
    }

    public static boolean hasTouch() {
        return isTouchScreen();
    }

    public static boolean isTouchEnabled() {
        return isTouchScreen();
    }

    public static boolean isUnavailable() {
        return isTouchScreen();
    }

    public static boolean hasKeyboard() {
        // gap: true when the device has a full keyboard
        return false;
    }

    public static boolean isMenuSupported() {
        // gap: true when the device shows native command menus
        return false;
    }

    public static boolean isLowEndDevice() {
        // gap: true on devices with little memory
        return false;
    }

    public static boolean isWide() {
        // gap: true when the screen is wider than tall
        return false;
    }

    public static boolean isLegacy() {
        // gap: true on devices that use the legacy layout and soft keys
        return false;
    }

    public static TextFont fitText(TextFont font, String text, int i, int j) {
        // gap: return a font able to draw every character of text, font itself when it can
        return font;
    }

    public static TextFont fitFont(TextFont font, String text, int i, int j) {
        return fitText(font, text, i, j);
    }

    public String getVersionString() {
        // gap: return the application version
        return "";
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        // gap: return the boolean setting key, or defaultValue when it is not set
        return defaultValue;
    }

    public StorageAccess storage() {
        // gap: return the app's record storage
        return null;
    }

    public ThemeStyle theme() {
        // gap: return the current theme's font factory
        return null;
    }

    public ThemeStyle getDefaults() {
        return theme();
    }

    public Platform imageFactory() {
        return this;
    }

    public BitmapImage loadImage(String name) throws java.io.IOException {
        return new BitmapImage(javax.microedition.lcdui.Image.createImage(name));
    }

    public BitmapImage createImage(int width, int height) {
        return new BitmapImage(javax.microedition.lcdui.Image.createImage(width, height));
    }

    // role: factory of the text-entry dialogs
    public javax.microedition.lcdui.Display display;

    public Platform getSettings() {
        return this;
    }

    public Platform getScreen() {
        return this;
    }

    public Platform derive() {
        return this;
    }

    public Platform getFactory() {
        return this;
    }

    public Dialog createDialog(ActionListener listener, String title, Command2 ok, Command2 cancel) {
        return new Dialog(display, listener, title, ok, cancel);
    }

    public Dialog createTextDialog(ActionListener listener, String title, Command2 ok, Command2 cancel) {
        return createDialog(listener, title, ok, cancel);
    }

    public Dialog createDatePicker(ActionListener listener, String title, Command2 ok, Command2 cancel) {
        return createDialog(listener, title, ok, cancel);
    }

    // role: the favourites slot list (ChoiceMenu.items, ScreenListener.owner)
    public Platform(Object[] slots) {
        // gap: keep the slots and load the saved favourites into them
    }

    public int size() {
        // gap: return the number of slots
        return 0;
    }

    public ScreenListener itemAt(int slot) {
        // gap: return the item in slot, loading it first
        return null;
    }

    public ScreenListener peekItem(int slot) {
        // gap: return the item in slot without loading it
        return null;
    }

    public boolean isFull() {
        // gap: true when no slot is free
        return false;
    }

    public int firstIndex() {
        // gap: return the first free slot
        return -1;
    }

    public boolean matches(ScreenListener item, int slot) {
        // gap: store item in slot; true once it is stored
        return true;
    }

    public boolean moveItem(int from, int to) {
        // gap: move the item in slot from to slot to; true when it moved
        return false;
    }

    public boolean remove(int slot) {
        // gap: empty slot; true when it held an item
        return false;
    }

    public boolean containsLabel(String label, int exceptSlot) {
        // gap: true when another slot holds an item with this label
        return false;
    }

    public void record(String action, int slot) {
        // gap: log the favourites action on slot
    }

    public void resetIndex(int slot) {
        // gap: forget that slot holds a saved item
    }

    public void deliver(ScreenListener item, int slot) {
        // gap: put item in slot in place of the one saved there
    }

    // role: a search or directions end point (kind 0 query, 1 cell, 2 my location, 3 map centre, 4 none)
    public int kind;
    public String query;
    public LatLng cell;

    public Platform(int kind) {
        this.kind = kind;
    }

    // role: runtime services as the data files call them (storage, image decoding, device flags)
    public static Platform getRuntime() {
        return getInstance();
    }

    public StorageAccess getStorage() {
        return storage();
    }

    public Platform imageCodec() {
        return this;
    }

    public Platform getImageFactory() {
        return this;
    }

    public BitmapImage decode(byte[] bytes, int offset, int length) {
        return new BitmapImage(javax.microedition.lcdui.Image.createImage(bytes, offset, length));
    }

    public BitmapImage createImage(byte[] bytes, int offset, int length) {
        return decode(bytes, offset, length);
    }

    public static boolean isSupported() {
        // gap: whether HTTP may be routed through the operator's WAP gateway on this device
        return false;
    }

    public static boolean isLargeScreen() {
        // gap: whether the screen is large enough for the large-screen commands
        return false;
    }

    public static boolean prefersSecondNumber() {
        // gap: whether the locale labels a placemark with its second address line
        return false;
    }

    // role: cell location lookups and the cache of their results (CacheLoader)
    private final java.util.Hashtable cellCache = new java.util.Hashtable();

    public static void requestLocations(StampRecord[] cells, boolean enabled, boolean pressed, Listener2 listener) {
        new Polygon(cells, null, enabled, pressed, listener).register();
    }

    public CacheEntry lookupEntry(int cellId, int lac) {
        return (CacheEntry) cellCache.get(cellId + "," + lac);
    }

    public void store(CacheEntry entry) {
        cellCache.put(entry.cellId + "," + entry.lac, entry);
    }

    public void flush() {
        // gap: save the cell location cache to storage (and load it on first use)
    }

    // role: an attachment of a placemark: a link with attributes, or typed data such as its icon
    public String name;
    public String url;
    public java.util.Hashtable attributes;
    public String[] keys;
    public int type;
    public byte[] data;

    public Platform(String name, String url, java.util.Hashtable attributes, String[] keys) {
        this.name = name;
        this.url = url;
        this.attributes = attributes;
        this.keys = keys;
    }

    /** The link form: 1 name, 2 url, 3 repeated attribute {1 key, 2 value}. */
    public RecordStream toProto() {
        RecordStream rs = new RecordStream(null);
        rs.setString(1, name);
        rs.setString(2, url);
        for (int i = 0; i < keys.length; i++) {
            RecordStream attribute = new RecordStream(null);
            attribute.setString(1, keys[i]);
            attribute.setString(2, (String) attributes.get(keys[i]));
            rs.addRecord(3, attribute);
        }
        return rs;
    }

    public static Platform fromSubProto(RecordStream rs) {
        String[] keys = new String[rs.getCount(3)];
        java.util.Hashtable attributes = new java.util.Hashtable();
        for (int i = 0; i < keys.length; i++) {
            RecordStream attribute = rs.getRecordAt(3, i);
            keys[i] = attribute.getString(1);
            attributes.put(keys[i], attribute.getString(2));
        }
        return new Platform(rs.getString(1), rs.getString(2), attributes, keys);
    }

    /** The typed form: 1 type (0 for the placemark's icon image), 2 data. */
    public static Platform fromProto(RecordStream rs) {
        Platform attachment = new Platform(null, null, new java.util.Hashtable(), new String[0]);
        attachment.type = rs.getInt(1);
        attachment.data = rs.getBytes(2);
        return attachment;
    }

    // role: one step of a route over its STEP record (2 name, 5 point index, 17 notices); the arrival step has none
    public RecordStream record;
    private String stepName;
    private String stepLabel;
    private int stepPoint = -1;
    private long stepTime;

    public Platform(boolean b0, boolean b1, boolean b2, boolean b3, boolean b4, boolean b5, boolean b6, boolean b7, boolean b8, boolean b9) {
    }

    public static int getDefaultStyle() {
        // gap: return the style code of a route row
        return 0;
    }

    public String getName() {
        return stepName != null ? stepName : Placemark.readString(record, 2);
    }

    public void setName(String name) {
        stepName = name;
    }

    public void setLabel(String label) {
        stepLabel = label;
    }

    public int getPointIndex() {
        return stepPoint != -1 ? stepPoint : Placemark.readIntAt(record, 5);
    }

    public void setPointIndex(int index) {
        stepPoint = index;
    }

    public long getTime() {
        // gap: return the departure time of the step in ms, from its record when it was not set
        return stepTime;
    }

    public void setTime(long time) {
        stepTime = time;
    }

    public long getTimeStamp() {
        return getTime();
    }

    public int getStyle() {
        // gap: return the style of the step (2 for a part of a ride that is grouped)
        return 0;
    }

    public int kind() {
        return getStyle();
    }

    public int getDistance() {
        // gap: return the length of the step in metres
        return 0;
    }

    public int getDuration() {
        // gap: return the time the step takes in seconds
        return 0;
    }

    public String getTitle() {
        // gap: return the instruction of the step
        return "";
    }

    public String getNote() {
        // gap: return the note shown under the step's instruction
        return "";
    }

    public String getDescription() {
        // gap: return the description of the step (the stop or the road)
        return stepLabel != null ? stepLabel : "";
    }

    public String getSuffix() {
        // gap: return the name a following group of steps is called by
        return "";
    }

    public boolean isUsable() {
        // gap: false for a step the list leaves out
        return true;
    }

    public boolean hasTime() {
        // gap: true when the step has a time of its own
        return false;
    }

    public int getValue() {
        // gap: return the time of the step in seconds
        return 0;
    }

    public int getTimeCode() {
        // gap: return the code of the step's time text
        return 0;
    }

    public boolean hasStartTime() {
        // gap: true when the step has a start time
        return false;
    }

    public int getStartTime() {
        // gap: return the start time of the step in seconds
        return 0;
    }

    public int getStartTimeCode() {
        // gap: return the code of the step's start time text
        return 0;
    }

    // role: device and text services of the widgets (resolution, word breaks, font factory)
    public static boolean isHighResolution() {
        // gap: whether the screen has a high resolution (larger item padding, larger small fonts)
        return false;
    }

    public static boolean isHighRes() {
        return isHighResolution();
    }

    /** Whether a line may break between the two characters: after a space, newline or hyphen, or beside CJK text. */
    public static boolean isWordBoundary(char before, char after) {
        return before == ' ' || before == '\n' || before == '-' || before >= '\u3000' || after >= '\u3000';
    }

    public ThemeStyle fontFactory() {
        return theme();
    }

    // role: device services as the map layers and the browser call them
    public static boolean isTouch() {
        return isTouchScreen();
    }

    public static boolean hasThirdSoftKey() {
        // gap: true when the device has a middle soft key
        return false;
    }

    public int getIntProperty(String key, int defaultValue) {
        String value = getAppProperty(key);
        if (value != null) {
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
            }
        }
        return defaultValue;
    }

    /** A line may break between the two characters: after a space or hyphen, or beside CJK text. */
    public static boolean canBreak(char before, char after) {
        return before == ' ' || before == '-' || before >= '\u2e80' || after >= '\u2e80';
    }

    // role: a route step as ResultsPage reads it
    public int getStepId() {
        // gap: return the id of the step's stop in the directions' table of stop names
        return 0;
    }

    // role: device and build facts and text tables, as the directions files call them
    public Platform parent;
    public String localeName;

    public static boolean isDebugBuild() {
        // gap: true in a debug build of the app
        return false;
    }

    public static boolean isExperimentEnabled() {
        // gap: true when the build takes part in the experiments
        return false;
    }

    public static String getPlatformName() {
        String name = System.getProperty("microedition.platform");
        return name != null ? name : "";
    }

    public static boolean isRoaming() {
        // gap: true while the phone is roaming
        return false;
    }

    public static boolean hasSoftKeys() {
        // gap: true when the device has soft keys
        return true;
    }

    public static boolean canOpenStreetView() {
        // gap: true when Street View can be opened on this device
        return false;
    }

    public static String getErrorMessage(int id) {
        // gap: return error text id from the text table
        return "";
    }

    public static Platform findLocale(String language) {
        // gap: return the supported locale (localeName, e.g. en_GB) that best matches language
        Platform locale = new Platform();
        locale.localeName = language;
        return locale;
    }

    public static Log getNotifier() {
        return new Log();
    }

    public static void flushLog() {
        getNotifier().flush();
    }

    public static Platform createPicker(Platform platform) {
        return platform;
    }

    public CheckGroup createTimePicker(ActionListener listener, String title, Command2 ok, Command2 cancel) {
        // gap: return the device's native date and time picker, or null when it has none
        return null;
    }

    public static Platform resources() {
        return getInstance();
    }

    public java.util.Vector getAll(String[] keys) {
        // gap: return the records stored under keys (the transit questions)
        return new java.util.Vector();
    }
}
