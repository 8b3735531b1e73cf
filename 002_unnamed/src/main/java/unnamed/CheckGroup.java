package unnamed;

/** Serves several uses; a comment heads each group of members. */
public class CheckGroup implements ScreenHost, TextFont, javax.microedition.lcdui.CommandListener {

    // directions query (origin, destination, options), the ScreenHost a Directions is made from
    public RouteOptions origin;
    public RouteOptions destination;
    public RecordStream stream;

    public CheckGroup() {
    }

    public CheckGroup(RouteOptions origin, RouteOptions destination) {
        this(origin, destination, null);
    }

    public CheckGroup(RouteOptions origin, RouteOptions destination, RecordStream stream) {
        this.origin = origin;
        this.destination = destination;
        this.stream = stream;
    }

    public RouteOptions getPrimary() {
        return origin;
    }

    public RouteOptions getSecondary() {
        return destination;
    }

    public RecordStream getLayout() {
        return stream;
    }

    public void setTarget(RouteOptions route) {
        destination = route;
    }

    public void clearTarget(RouteOptions route) {
        if (origin == route) {
            origin = null;
        }
        if (destination == route) {
            destination = null;
        }
    }

    /** A query has no route yet: no points, pages or view of its own. */
    public int getValue(int index) {
        return 0;
    }

    public Projection findView(ViewHost view) {
        return null;
    }

    public LatLng[] getChildren() {
        return null;
    }

    // text style that draws inline glyphs ("\u0001" and a char) from a glyph source
    private TextFont textFont;
    private GlyphProvider glyphSource;

    public CheckGroup(TextFont textFont, GlyphProvider glyphSource) {
        this.textFont = textFont;
        this.glyphSource = glyphSource;
    }

    public void drawString(GraphicsContext g, String str, int offset, int length, int x, int y) {
        TextLayout.drawFormatted(g, textFont, str, offset, length, x, y, null, glyphSource);
    }

    public void drawTextLine(GraphicsContext g, String str, int x, int y) {
        TextLayout.drawFormatted(g, textFont, str, 0, str.length(), x, y, null, glyphSource);
    }

    public int getTruncatedWidth(String str, int offset, int length) {
        return TextLayout.measureChars(textFont, str.substring(offset, offset + length), glyphSource)[0];
    }

    public int stringWidth(String str) {
        return TextLayout.measureChars(textFont, str, glyphSource)[0];
    }

    public int getHeight() {
        return textFont.getHeight();
    }

    public void setStyle(int style) {
        textFont.setStyle(style);
    }

    public int charWidth(char ch) {
        return textFont.charWidth(ch);
    }

    public int getBaseline() {
        return textFont.getBaseline();
    }

    public int getAscent() {
        return textFont.getAscent();
    }

    // group of option rows (CheckBoxRow); checking one row unchecks the others unless multiple
    private final java.util.Vector rows = new java.util.Vector();
    private boolean multiple;

    public CheckGroup(boolean multiple) {
        this.multiple = multiple;
    }

    public void addRow(CheckBoxRow row) {
        rows.addElement(row);
    }

    public CheckBoxRow getItem(int index) {
        return (CheckBoxRow) rows.elementAt(index);
    }

    public void check(CheckBoxRow row) {
        for (int i = 0; i < rows.size(); i++) {
            CheckBoxRow item = getItem(i);
            if (item == row) {
                item.setChecked(true);
            } else if (!multiple) {
                item.setChecked(false);
            }
        }
    }

    /** Drops every row, before the rows are built again. */
    public void clear() {
        rows.removeAllElements();
    }

    /** The index of the first checked row, or -1. */
    public int getSelectedIndex() {
        for (int i = 0; i < rows.size(); i++) {
            if (getItem(i).checked) {
                return i;
            }
        }
        return -1;
    }

    // an icon of RemoteIconCache: its id, image bytes and the character it is drawn for
    public long key;
    public byte[] data;
    public char index;
    private BitmapImage image;
    private byte[] imageData;

    public CheckGroup(RemoteIconCache cache, byte[] data, long key, char index) {
        this.data = data;
        this.key = key;
        this.index = index;
    }

    /** The icon's image, decoded from its bytes when first needed; null if they are no image. */
    public static BitmapImage getImage(CheckGroup icon) {
        if (icon.imageData != icon.data) {
            icon.imageData = icon.data;
            try {
                icon.image = Platform.getInstance().decode(icon.data, 0, icon.data.length);
            } catch (IllegalArgumentException e) {
                icon.image = null;
            }
        }
        return icon.image;
    }

    public static char getChar(CheckGroup icon) {
        return icon.index;
    }

    // the date and time picker of the directions form (Platform.createTimePicker): a DateField on its own screen
    private java.util.Date time;
    private int field;
    private javax.microedition.lcdui.Display display;
    private ActionListener pickerListener;
    private String pickerTitle;
    private Command2 okCommand;
    private Command2 cancelCommand;
    private javax.microedition.lcdui.Command positiveCommand;
    private javax.microedition.lcdui.Displayable previousScreen;
    /** The field of the screen while it is shown. */
    public javax.microedition.lcdui.DateField dateField;

    public CheckGroup(javax.microedition.lcdui.Display display, ActionListener listener, String title, Command2 ok, Command2 cancel) {
        this.display = display;
        this.pickerListener = listener;
        this.pickerTitle = title;
        this.okCommand = ok;
        this.cancelCommand = cancel;
    }

    public java.util.Date getTime() {
        return time;
    }

    public void setTime(java.util.Date time) {
        this.time = time;
    }

    /** The DateField mode the picker shows (3 date and time). */
    public void setField(int field) {
        this.field = field;
    }

    /** Shows the picker with the time; OK keeps the time picked, and either command goes to the listener. */
    public void show() {
        javax.microedition.lcdui.Form form = new javax.microedition.lcdui.Form(pickerTitle);
        dateField = new javax.microedition.lcdui.DateField("", field);
        dateField.setDate(time);
        form.append(dateField);
        positiveCommand = new javax.microedition.lcdui.Command(okCommand.label, javax.microedition.lcdui.Command.OK, okCommand.priority);
        form.addCommand(positiveCommand);
        form.addCommand(new javax.microedition.lcdui.Command(cancelCommand.label, javax.microedition.lcdui.Command.CANCEL, cancelCommand.priority));
        form.setCommandListener(this);
        previousScreen = display.getCurrent();
        display.setCurrent(form);
    }

    public void commandAction(javax.microedition.lcdui.Command command, javax.microedition.lcdui.Displayable screen) {
        if (command == positiveCommand && dateField.getDate() != null) {
            time = dateField.getDate();
        }
        display.setCurrent(previousScreen);
        dateField = null;
        pickerListener.handleEvent(command == positiveCommand ? okCommand : cancelCommand, this);
    }
}
