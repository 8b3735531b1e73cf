package unnamed;

/** Serves several uses; a comment heads each group of members. */
public class Platform {
    // static services (text table, device flags, singleton) as dialogs and menus call them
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

    private static javax.microedition.midlet.MIDlet midlet;
    private static java.util.Hashtable texts;
    private static boolean deviceRead;
    private static int screenWidth;
    private static int screenHeight;
    private static boolean touch;
    private static boolean keyboard;
    private static int softKeyCount;

    /** Keeps the running MIDlet (its application properties and permissions) and reads the device. */
    public static void init(javax.microedition.midlet.MIDlet app) {
        midlet = app;
        readDevice();
        init();
    }

    /** Loads the text table (/strings.txt: one id=text line each, UTF-8) once. */
    public static synchronized void init() {
        if (texts != null) {
            return;
        }
        texts = new java.util.Hashtable();
        try {
            java.io.InputStream in = Platform.class.getResourceAsStream("/strings.txt");
            java.io.Reader reader = new java.io.InputStreamReader(in, "UTF-8");
            StringBuffer line = new StringBuffer();
            for (int c = reader.read(); c != -1 || line.length() > 0; c = reader.read()) {
                if (c != -1 && c != '\n') {
                    line.append((char) c);
                    continue;
                }
                String entry = line.toString();
                line.setLength(0);
                int eq = entry.indexOf('=');
                if (eq > 0 && entry.charAt(0) != '#') {
                    texts.put(entry.substring(0, eq).trim(), unescape(entry.substring(eq + 1)));
                }
                if (c == -1) {
                    break;
                }
            }
            reader.close();
        } catch (Exception e) {
            Log.error("TEXT", e);
        }
    }

    /** Turns the two-character escape \\n of the table into a line break. */
    private static String unescape(String s) {
        int i = s.indexOf("\\n");
        return i < 0 ? s : s.substring(0, i) + '\n' + unescape(s.substring(i + 2));
    }

    private static String text(String key) {
        init();
        String s = (String) texts.get(key);
        return s != null ? s : "";
    }

    /** Reads the screen size, the pointer and the keys of the device once. */
    private static synchronized void readDevice() {
        if (deviceRead) {
            return;
        }
        deviceRead = true;
        javax.microedition.lcdui.Canvas canvas = new javax.microedition.lcdui.Canvas() {
            protected void paint(javax.microedition.lcdui.Graphics g) {
            }
        };
        screenWidth = canvas.getWidth();
        screenHeight = canvas.getHeight();
        touch = canvas.hasPointerEvents();
        // Keypad phones put the game keys on the digit keys; a full keyboard puts them on letters.
        int gameKey = canvas.getKeyCode(javax.microedition.lcdui.Canvas.GAME_A);
        keyboard = gameKey < '0' || gameKey > '9';
        for (int code = -1; code >= -30; code--) {
            try {
                String name = canvas.getKeyName(code);
                if (name != null && name.toUpperCase().indexOf("SOFT") != -1) {
                    softKeyCount++;
                }
            } catch (IllegalArgumentException e) {
            }
        }
        legacyFlag = softKeyCount < 2;
    }

    public static String getString(int id) {
        return text(String.valueOf(id));
    }

    public static String getText(int id) {
        return getString(id);
    }

    /** Text id of the table of texts built into the app (label.<id> lines). */
    public static String getLabel(int id) {
        return text("label." + id);
    }

    /** Text id of the alternate table (alt.<id> lines). */
    public static String getStringAlt(int id) {
        return text("alt." + id);
    }

    /** The device's locale with '_' between language and country, e.g. en_GB; en when it has none. */
    public static String getLanguage() {
        String locale = System.getProperty("microedition.locale");
        return locale != null ? locale.replace('-', '_') : "en";
    }

    public static String getAppProperty(String key) {
        return midlet != null ? midlet.getAppProperty(key) : null;
    }

    public static boolean isTouchScreen() {
        readDevice();
        return touch;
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
        readDevice();
        return keyboard;
    }

    /** True when the device has no soft keys of its own to read, so its native command menu is used. */
    public static boolean isMenuSupported() {
        readDevice();
        return softKeyCount < 2;
    }

    /** True with less than 1 MiB of heap. */
    public static boolean isLowEndDevice() {
        return Runtime.getRuntime().totalMemory() < 1024 * 1024;
    }

    public static boolean isWide() {
        readDevice();
        return screenWidth > screenHeight;
    }

    /** True on devices without soft keys of their own, which get native commands (legacyFlag). */
    public static boolean isLegacy() {
        readDevice();
        return legacyFlag;
    }

    /** font when it draws every character of text, else the theme's font of that size and style (bit 1 bold). */
    public static TextFont fitText(TextFont font, String text, int size, int style) {
        for (int k = 0; k < text.length(); k++) {
            if (text.charAt(k) > ' ' && font.charWidth(text.charAt(k)) <= 0) {
                return getInstance().theme().createTextStyle(size, (style & 1) != 0, false, 0xFF000000, true);
            }
        }
        return font;
    }

    public static TextFont fitFont(TextFont font, String text, int i, int j) {
        return fitText(font, text, i, j);
    }

    /** The MIDlet-Version application property, "" when it is not set. */
    public String getVersionString() {
        String version = getAppProperty("MIDlet-Version");
        return version != null ? version : "";
    }

    /** The application property key as true or false, or defaultValue when it is not set. */
    public boolean getBoolean(String key, boolean defaultValue) {
        String value = getAppProperty(key);
        return value != null ? "true".equalsIgnoreCase(value.trim()) : defaultValue;
    }

    private static StorageAccess storage;
    private static ThemeStyle theme;

    /**
     * The record store; with JSR-75 files readable and writable, files under a "maps" folder of a
     * memory card keep the larger data and the record store the rest.
     */
    public StorageAccess storage() {
        synchronized (Platform.class) {
            if (storage == null) {
                storage = new RecordStoreStorage();
                if (midlet != null && FileRecordStorage.isSupported(midlet)) {
                    String root = FileRecordStorage.findStorageRoot(midlet, "maps");
                    if (root != null) {
                        storage = new FileRecordStorage(root, storage);
                    }
                }
            }
            return storage;
        }
    }

    /** The font factory: the device's system fonts. */
    public ThemeStyle theme() {
        synchronized (Platform.class) {
            if (theme == null) {
                theme = new GraphicsContext();
            }
            return theme;
        }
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

    // factory of the text-entry dialogs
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

    // the favourites slot list (ChoiceMenu.items, ScreenListener.owner)
    private ScreenListener[] slots;

    /**
     * As many slots as the array has, each kept in the record "Favourite_<slot>": byte 1 and a
     * placemark (Placemark.write), or byte 2, the label and the saved form of directions
     * (Directions.writeState).
     */
    public Platform(Object[] slots) {
        this.slots = new ScreenListener[slots.length];
        for (int i = 0; i < slots.length; i++) {
            java.io.DataInputStream in = Serializer.read(slotKey(i));
            try {
                if (in != null) {
                    ScreenListener item;
                    if (in.readByte() == 1) {
                        item = Placemark.readTyped(in, (short) 0);
                    } else {
                        String label = in.readUTF();
                        item = Directions.read(in, Formatter.getInstance().markerStyle);
                        item.setLabel(label);
                    }
                    item.setOwner(i, this);
                    this.slots[i] = item;
                }
            } catch (Exception e) {
                Log.error("FAV", e);
            }
        }
    }

    private static String slotKey(int slot) {
        return "Favourite_" + slot;
    }

    /** Writes the slot's record, or deletes it when the slot is empty; false when it could not be written. */
    private boolean save(int slot) {
        ScreenListener item = slots[slot];
        if (item == null) {
            return storage().writeFile(slotKey(slot), null);
        }
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
        try {
            if (item instanceof Placemark) {
                out.writeByte(1);
                ((Placemark) item).write(out);
            } else {
                out.writeByte(2);
                out.writeUTF(item.getLabel());
                ((Directions) item).writeState(out);
            }
        } catch (Exception e) {
            Log.error("FAV", e);
            return false;
        }
        return storage().writeFile(slotKey(slot), bytes.toByteArray());
    }

    public int size() {
        return slots.length;
    }

    public ScreenListener itemAt(int slot) {
        return peekItem(slot);
    }

    public ScreenListener peekItem(int slot) {
        return slot >= 0 && slot < slots.length ? slots[slot] : null;
    }

    public boolean isFull() {
        return firstIndex() == -1;
    }

    public int firstIndex() {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) {
                return i;
            }
        }
        return -1;
    }

    /** Stores item in slot in place of what it held; true once it is written. */
    public boolean matches(ScreenListener item, int slot) {
        if (slots[slot] != null && slots[slot] != item) {
            slots[slot].reset();
        }
        slots[slot] = item;
        item.setOwner(slot, this);
        return save(slot);
    }

    /** Moves the item to the slot, the item there (if any) to the slot it left. */
    public boolean moveItem(int from, int to) {
        if (peekItem(from) == null || to < 0 || to >= slots.length || from == to) {
            return false;
        }
        ScreenListener other = slots[to];
        slots[to] = slots[from];
        slots[to].setOwner(to, this);
        slots[from] = other;
        if (other != null) {
            other.setOwner(from, this);
        }
        save(from);
        save(to);
        return true;
    }

    public boolean remove(int slot) {
        ScreenListener item = peekItem(slot);
        if (item == null) {
            return false;
        }
        item.reset();
        slots[slot] = null;
        save(slot);
        return true;
    }

    public boolean containsLabel(String label, int exceptSlot) {
        for (int i = 0; i < slots.length; i++) {
            if (i != exceptSlot && slots[i] != null && slots[i].getLabel().equals(label)) {
                return true;
            }
        }
        return false;
    }

    /** Logs the action on the slot (c saved, v opened, e renamed, d deleted) and writes the slot as it now is. */
    public void record(String action, int slot) {
        Log.write((short) 9, action, String.valueOf(slot));
        if (peekItem(slot) != null) {
            save(slot);
        }
    }

    public void resetIndex(int slot) {
        if (peekItem(slot) != null) {
            slots[slot].reset();
            slots[slot] = null;
        }
    }

    public void deliver(ScreenListener item, int slot) {
        matches(item, slot);
    }

    // a search or directions end point (kind 0 query, 1 cell, 2 my location, 3 map centre, 4 none)
    public int kind;
    public String query;
    public LatLng cell;

    public Platform(int kind) {
        this.kind = kind;
    }

    // runtime services as the data files call them (storage, image decoding, device flags)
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

    /** Whether HTTP may go through a WAP gateway: only when the GatewayAddress property names one. */
    public static boolean isSupported() {
        return getAppProperty("GatewayAddress") != null;
    }

    /** At least 320 pixels high. */
    public static boolean isLargeScreen() {
        readDevice();
        return screenHeight >= 320;
    }

    /** Whether the locale labels a placemark with its second address line: Japanese, where it names the place. */
    public static boolean prefersSecondNumber() {
        return getLanguage().startsWith("ja");
    }

    // cell location lookups and the cache of their results (CacheLoader)
    private final java.util.Hashtable cellCache = new java.util.Hashtable();

    public static void requestLocations(StampRecord[] cells, boolean enabled, boolean pressed, CellLookupListener listener) {
        new Polygon(cells, null, enabled, pressed, listener).register();
    }

    private boolean cellCacheLoaded;

    public CacheEntry lookupEntry(int cellId, int lac) {
        loadCellCache();
        return (CacheEntry) cellCache.get(cellId + "," + lac);
    }

    public void store(CacheEntry entry) {
        loadCellCache();
        cellCache.put(entry.cellId + "," + entry.lac, entry);
    }

    /**
     * Saves the cache to record "CellCache": u16 count, then per entry int cell id, int lac, int
     * precision, long time, boolean located and, when located, the point (LatLng.write).
     */
    public void flush() {
        loadCellCache();
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
        try {
            out.writeShort(cellCache.size());
            for (java.util.Enumeration e = cellCache.elements(); e.hasMoreElements();) {
                CacheEntry entry = (CacheEntry) e.nextElement();
                out.writeInt(entry.cellId);
                out.writeInt(entry.lac);
                out.writeInt(entry.precision);
                out.writeLong(entry.time);
                out.writeBoolean(entry.hasLocation());
                if (entry.hasLocation()) {
                    LatLng.write(entry.location, out);
                }
            }
        } catch (java.io.IOException e) {
            Log.error("CELLS", e);
        }
        storage().writeFile("CellCache", bytes.toByteArray());
    }

    private synchronized void loadCellCache() {
        if (cellCacheLoaded) {
            return;
        }
        cellCacheLoaded = true;
        java.io.DataInputStream in = Serializer.read("CellCache");
        try {
            for (int n = in != null ? in.readUnsignedShort() : 0; n > 0; n--) {
                int cellId = in.readInt();
                int lac = in.readInt();
                int precision = in.readInt();
                long time = in.readLong();
                LatLng location = in.readBoolean() ? LatLng.read(in) : null;
                cellCache.put(cellId + "," + lac, new CacheEntry(cellId, lac, location, precision, time));
            }
        } catch (java.io.IOException e) {
            Log.error("CELLS", e);
        }
    }

    // an attachment of a placemark: a link with attributes, or typed data such as its icon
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

    // one step of a route over its STEP record (1 style, 2 name, 3 instruction, 4 note, 5 point index, 6 description,
    // 7 metres, 8 seconds, 9 departure ms, 10 name of the walk before it, 11 left out, 12 time of its own in seconds,
    // 13 its time code, 14 start time in seconds, 15 its code, 16 icon id, 17 notices, 18 agency, 19 vehicle type, 20 stop id);
    // the arrival step's record is empty
    public RecordStream record;
    private String stepName;
    private String stepLabel;
    private int stepPoint = -1;
    private long stepTime;

    public Platform(boolean b0, boolean b1, boolean b2, boolean b3, boolean b4, boolean b5, boolean b6, boolean b7, boolean b8, boolean b9) {
        record = new RecordStream(ProtoTypes.STEP);
    }

    /** The style code of a route row: the plain one (describeStep's default). */
    public static int getDefaultStyle() {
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
        return stepTime != 0 ? stepTime : Placemark.readLong(record, 9);
    }

    public void setTime(long time) {
        stepTime = time;
    }

    public long getTimeStamp() {
        return getTime();
    }

    /** 2 for a walk that a transit trip groups with the walks beside it. */
    public int getStyle() {
        return Placemark.readIntAt(record, 1);
    }

    public int kind() {
        return getStyle();
    }

    public int getDistance() {
        return Placemark.readIntAt(record, 7);
    }

    public int getDuration() {
        return Placemark.readIntAt(record, 8);
    }

    public String getTitle() {
        return record.has(3) ? record.getString(3) : getName();
    }

    public String getNote() {
        return Placemark.readString(record, 4);
    }

    public String getDescription() {
        return stepLabel != null ? stepLabel : Placemark.readString(record, 6);
    }

    /** The name a group of walks before this step is called by: its own, or the step's name. */
    public String getSuffix() {
        return record.has(10) ? record.getString(10) : getName();
    }

    public boolean isUsable() {
        return Placemark.readIntAt(record, 11) == 0;
    }

    public boolean hasTime() {
        return record.has(12);
    }

    public int getValue() {
        return Placemark.readIntAt(record, 12);
    }

    public int getTimeCode() {
        return Placemark.readIntAt(record, 13);
    }

    public boolean hasStartTime() {
        return record.has(14);
    }

    public int getStartTime() {
        return Placemark.readIntAt(record, 14);
    }

    public int getStartTimeCode() {
        return Placemark.readIntAt(record, 15);
    }

    // device and text services of the widgets (resolution, word breaks, font factory)
    /** At least 240 pixels both ways. */
    public static boolean isHighResolution() {
        readDevice();
        return Math.min(screenWidth, screenHeight) >= 240;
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

    // device services as the map layers and the browser call them
    public static boolean isTouch() {
        return isTouchScreen();
    }

    public static boolean hasThirdSoftKey() {
        readDevice();
        return softKeyCount >= 3;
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

    // a route step as ResultsPage reads it
    public int getStepId() {
        return Placemark.readIntAt(record, 20);
    }

    // device and build facts and text tables, as the directions files call them
    public Platform parent;
    public String localeName;

    /** This build is a release build. */
    public static boolean isDebugBuild() {
        return false;
    }

    /** This build takes part in no experiment. */
    public static boolean isExperimentEnabled() {
        return false;
    }

    public static String getPlatformName() {
        String name = System.getProperty("microedition.platform");
        return name != null ? name : "";
    }

    /** MIDP tells nothing of the network; the device is taken as at home. */
    public static boolean isRoaming() {
        return false;
    }

    public static boolean hasSoftKeys() {
        readDevice();
        return softKeyCount >= 2;
    }

    /** No Street View viewer is on the device. */
    public static boolean canOpenStreetView() {
        return false;
    }

    /** Error text id (error.<id> lines of the text table). */
    public static String getErrorMessage(int id) {
        return text("error." + id);
    }

    /** The locale for language: the device's own, language and country joined by '_'. */
    public static Platform findLocale(String language) {
        Platform locale = new Platform();
        locale.localeName = language.replace('-', '_');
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

    /** The device's date and time picker: MIDP's DateField, on the display the app shows its screens on. */
    public CheckGroup createTimePicker(ActionListener listener, String title, Command2 ok, Command2 cancel) {
        return new CheckGroup(display, listener, title, ok, cancel);
    }

    public static Platform resources() {
        return getInstance();
    }

    /** The records stored under keys (the transit questions), in the order of keys, those it has. */
    public java.util.Vector getAll(String[] keys) {
        java.util.Vector all = new java.util.Vector();
        for (int i = 0; i < keys.length; i++) {
            Object record = resourceTable.get(keys[i]);
            if (record != null) {
                all.addElement(record);
            }
        }
        return all;
    }

    // the records the directions answers bring under keys (the transit questions)
    private static final java.util.Hashtable resourceTable = new java.util.Hashtable();

    public static void putResource(String key, RecordStream record) {
        resourceTable.put(key, record);
    }
}
