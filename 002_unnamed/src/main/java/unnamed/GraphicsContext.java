/*
 * One class serving several unrelated roles, each picked by the constructor used and each reading
 * only the fields that constructor sets. The roles are a drawing surface over an lcdui Graphics, a
 * text style over an lcdui Font with optional color, a pair of glyph sources tried primary first,
 * a queue of event arrays drained by run() once the MenuListener is asked to schedule it, a status
 * record builder, and an adapter over a Directions model. An instance should be used only through
 * the role it was built for. Text goes from a surface's drawText to its styleRef, which takes the
 * target surface's Graphics, applies its own font and color, and draws anchored top-left.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GraphicsContext implements TextFont, Drawable, GlyphProvider, Scrollable, ThemeStyle, TileSource, Runnable, Persistent {
    public Widget parent;
    /**
     * Shared by several roles: the paint color of a colored text style, field 1 of status records,
     * and the value getAscent and getCurrentIndex return.
     */
    public int color;
    public int style;
    private String text;
    private Font font;
    /**
     * Set only by the private constructor through the two factories: 0 for a settings-backed
     * status, 1 for an answer-group status.
     */
    public int mode;
    private TextFont styleRef;
    private Directions model;
    public RecordStream payload;
    private CheckGroup dataSource;
    private Listener3 mapView;
    private CheckBoxRow settings;
    private MenuListener handler;
    /**
     * FIFO of Object[] events whose element 0 is the type string and element 1 an optional
     * argument; every access synchronizes on the vector itself.
     */
    private Vector events;
    public Graphics graphics;
    /**
     * Glyph lookups try primary before fallback; fallback is also what createTextStyle pairs new
     * styles with.
     */
    private GlyphProvider primary;
    public GlyphProvider fallback;

    /**
     * Width and ascent come from primary when it has the glyph, else from fallback, even when
     * fallback lacks the glyph too.
     */
    public int getCharWidth(char ch) { return !primary.hasGlyph(ch) ? fallback.getCharWidth(ch) : primary.getCharWidth(ch); }
    public int getCharAscent(char ch) { return !primary.hasGlyph(ch) ? fallback.getCharAscent(ch) : primary.getCharAscent(ch); }
    public boolean hasGlyph(char ch) { return primary.hasGlyph(ch) || fallback.hasGlyph(ch); }
    /**
     * Stops at the first source whose drawGlyph returns true, so fallback draws only when primary
     * reports that it did not.
     */
    public boolean drawGlyph(char ch, GraphicsContext g, int x, int y) {return primary.drawGlyph(ch, g, x, y) || fallback.drawGlyph(ch, g, x, y);}
    public boolean isEnabled() {return true;}
    public boolean isClosed() {return false;}
  public boolean isPressed() {return false;}

      public boolean isReady() {return model.ready && getLeftItems().length > 0;}

      /**
       * A single shared array, so scheduleTimer can find a pending timer by comparing the type
       * string by reference.
       */
      private static final Object[] TIMER_EVENT = new Object[]{"timer"};
      public int getEventCode() {return -1;}
      public int getClipY() {return graphics.getClipY();}
      public int getClipWidth() {return graphics.getClipWidth();}
      public int getColor() {return graphics.getColor();}
      public int getClipX() {return graphics.getClipX();}
      public int getClipHeight() {return graphics.getClipHeight();}
      public int getBaseline() {return font.getBaselinePosition();}
      public int getHeight() {return font.getHeight();}
      public int getSerial() {return model.getX();}
      public LatLng[] getRightItems() {return model.getRightItems();}
      public LatLng[] getLeftItems() {return model.getLeftItems();}

      public int getAscent() {return color;}
      public TextFont getStyle() {return styleRef;}
      public LatLng[][] getGrid() {return null;}
      public int getCurrentIndex() {return color;}
      public int getGroupId() {return mode;}
      public int getItemSpacing() {return 43;}
      public int getColumnCount() {return style;}
      public int getRowCount() {return -16777216;}
      public int getTextWidth() {return styleRef.stringWidth(text);}

        /**
         * Writes color as field 1 and the mode-based status as field 2. Mode 0 reads settings and
         * mode 1 reads dataSource, which is why each mode has its own factory.
         */
        public RecordStream buildStatus() {
        int status;
        RecordStream msg = new RecordStream(ProtoTypes.STATUS);
        msg.putInt(1, color);
        // Mode 0 reports the settings checkbox as 1 or 0. Mode 1 reports the chosen answer of the
        // group, and any other mode reports -1.
        if (mode == 0) status = settings.checked ? 1 : 0;
        else status = mode != 1 ? -1 : dataSource.getSelectedIndex();
        msg.putInt(2, status);
        return msg;
    }

    /**
     * Color is set only for styles built as colored; otherwise the Graphics keeps whatever color
     * the caller set with setPaintColor.
     */
    private void applyStyle(Graphics g) {
        if (colored) g.setColor(color);
        g.setFont(font);
    }

    public void postDataRequest(Persistent item) {
        if (item.isEnabled()) post("datarequest", item);
    }

    /**
     * Null images are skipped. Anchor 20 is TOP|LEFT, so x and y are the image's top-left corner.
     */
    public void drawImageAt(BitmapImage bitmap, int x, int y) {
        Image img = bitmap.image;
        if (img != null) graphics.drawImage(img, x, y, 20);
    }

    /**
     * Drawing goes to the Graphics of the surface passed in, not of this style object, which the
     * font constructors leave unset.
     */
    private static Graphics unwrapGraphics(GraphicsContext context) {
        return ((GraphicsContext) context).graphics;
    }

    public int getLineWidth(Projection projection) {
        return projection.zoomLevel <= 11 ? 4 : 5;
    }

    /**
     * Replaces whichever direct source has the same key as the given one. Otherwise it recurses
     * into a nested primary pair, then into a nested fallback pair.
     */
    public boolean switchSource(GlyphProvider source) {
        String key = source.getKey();
        // A nested pair's key is its two keys joined, so a source whose key equals that join
        // replaces the whole pair here. For example, a primary pair keyed "a" and "b" matches a
        // source keyed "ab".
        if (primary.getKey().equals(key)) {
            primary = source;
            return true;
        }
        if (this.fallback.getKey().equals(key)) {
            this.fallback = source;
            return true;
        }
        // The fallback subtree is searched only when the primary subtree found no match, and only
        // sources that are themselves pairs are descended into.
        boolean result = false;
        if (primary instanceof GraphicsContext) result = ((GraphicsContext) primary).switchSource(source);
        if (!result && fallback instanceof GraphicsContext) {
            result = ((GraphicsContext) fallback).switchSource(source);
        }
        return result;
    }

    /**
     * Takes the head under the lock and dispatches outside it, so enqueue can add events while a
     * handler runs; returns as soon as the queue is empty. A Throwable from any handler is logged,
     * and the loop goes on with the next event.
     */
    public void run() {
        while (true) {
            Object[] event;
            synchronized (events) {
                if (events.isEmpty()) return;
                event = (Object[]) events.elementAt(0);
                events.removeElementAt(0);
            }

            try {
                // Types are compared by reference, which works for callers passing string literals
                // since Java interns them; an unlisted type is discarded.
                String eventType = (String) event[0];
                if (eventType == "timer") {
                    mapView.tick();
                    continue;
                }
                if (eventType == "datarequest") {
                    mapView.handleDataRequest((Persistent) event[1]);
                    continue;
                }
                if (eventType == "gpsfix") {
                    mapView.onGpsFix();
                    continue;
                }
                if (eventType == "gpserror") {
                    mapView.onGpsError(((Integer) event[1]).intValue());
                    continue;
                }
                if (eventType == "loginrequest") {
                    mapView.onLoginRequest();
                    continue;
                }
                if (eventType == "photomapcellid") {
                    mapView.onPhotoMapCellId();
                    continue;
                }
                if (eventType == "etaRequest") {
                    mapView.handleEtaRequest((ScreenHost) event[1], true);
                    continue;
                }
            } catch (Throwable e) {
                Log.error("UI", e);
            }
        }
    }
    /**
     * Returns without enqueuing when a timer event is already pending, so several calls before
     * run() drains the queue yield one tick.
     */
    public void scheduleTimer() {synchronized (events){for(int i=0;i<events.size();i++){if(((Object[])events.elementAt(i))[0]==TIMER_EVENT[0])return;}}enqueue(TIMER_EVENT);}
    /**
     * Schedules run() only when the queue goes from empty to non-empty. Later events are picked up
     * by the run already scheduled, which loops until the queue is empty.
     */
    public void enqueue(Object[] event) {
        boolean wasEmpty = false;
        synchronized (events) {
            if (events.isEmpty()) wasEmpty = true;
            events.addElement(event);
        }
        if (wasEmpty) handler.schedule(this);
    }

    /**
     * Builds a system-face font. Bold and italic combine into the style bits, and size options 1,
     * 2 and 3 become Font.SIZE_SMALL (8), SIZE_MEDIUM (0) and SIZE_LARGE (16), with other values
     * passed on unchanged. For example, option 3 with bold and italic gives
     * STYLE_BOLD|STYLE_ITALIC at size 16.
     */
    public TextFont createTextStyle(int sizeOption, boolean bold, boolean italic, int styleMode, boolean hasColor) {
        int style = bold ? Font.STYLE_BOLD : 0;
        if (italic) style |= Font.STYLE_ITALIC;
        int pixelSize;
        switch (sizeOption) {
            case 1: pixelSize = 8; break;
            case 2: pixelSize = 0; break;
            case 3: pixelSize = 16; break;
            default: pixelSize = sizeOption;
            }
        Font font = Font.getFont(Font.FACE_SYSTEM, style, pixelSize);
        TextFont output;
        // With color, styleMode becomes the paint color of the new style; without it, the style
        // leaves the Graphics color alone.
        if (hasColor) output = new GraphicsContext(font, styleMode);
        else output = new GraphicsContext(font, false);
        // When this context has a fallback, the new style is paired with it in a CheckGroup before
        // the final Dialog.wrap.
        if (fallback != null) output = new CheckGroup(output, fallback);
        return Dialog.wrap(output);
    }

    /**
     * Returns {title, message, okOnly}. okOnly is false only for type 3 with retry allowed, types
     * 1 and 2 share one label pair, and any unlisted type gets the default pair.
     */
    public static Object[] buildDialogParts(int errorType, boolean allowRetry) {
        String title;
        String message;
        boolean okOnly;
        switch (errorType) {
        case 0:
            title = Platform.getLabel(3);
            message = Platform.getLabel(2);
            okOnly = true;
            break;
        case 1:
        case 2:
            title = Platform.getLabel(13);
            message = Platform.getLabel(12);
            okOnly = true;
            break;
        case 3:
            title = Platform.getLabel(8);
            if (allowRetry) {
                message = Platform.getLabel(7);
                okOnly = false;
            } else {
                message = Platform.getLabel(4);
                okOnly = true;
            }
            break;
        case 4:
            title = "${I18N_EMBED.BLACKBERRY_MDS_ERROR}";
            message = "";
            okOnly = true;
            break;
        case 5:
            title = Platform.getLabel(11);
            message = Platform.getLabel(10);
            okOnly = true;
            break;
        default:
            title = Platform.getLabel(6);
            message = Platform.getLabel(5);
            okOnly = true;
        }
        Object[] result = new Object[3];
        result[0] = title;
        result[1] = message;
        result[2] = new Boolean(okOnly);
        return result;
    }

    public void drawText(String s, int x, int y) { styleRef.drawTextLine(this, s, x, y); }
    public void drawText(String s, int offset, int length, int x, int y) { styleRef.drawString(this, s, offset, length, x, y); }

    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) { graphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight); }
    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) { graphics.drawRoundRect(x, y, width, height, arcWidth, arcHeight); }
    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) { graphics.drawArc(x, y, width, height, startAngle, arcAngle); }
    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) { graphics.fillArc(x, y, width, height, startAngle, arcAngle); }
    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) { graphics.fillTriangle(x1, y1, x2, y2, x3, y3); }

    public void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        graphics.drawLine(x1, y1, x2, y2);
        graphics.drawLine(x1, y1, x3, y3);
        graphics.drawLine(x3, y3, x2, y2);
    }

    public void drawLine(int x1, int y1, int x2, int y2) { graphics.drawLine(x1, y1, x2, y2); }
    public void fillRect(int x, int y, int width, int height) { graphics.fillRect(x, y, width, height); }
    public void setClip(int x, int y, int width, int height) { graphics.setClip(x, y, width, height); }
    public void drawRect(int x, int y, int width, int height) { graphics.drawRect(x, y, width, height); }
    public void translate(int x, int y) { graphics.translate(x, y); }
    public void setPaintColor(int color) { graphics.setColor(color); }
    public int charWidth(char ch) { return font.charWidth(ch); }
    public int stringWidth(String s) { return font.stringWidth(s); }
    public boolean applyColor(int color) { setPaintColor(color); return false; }

    public GraphicsContext(Widget parent) { this.parent = parent; }
    public GraphicsContext(Font font) { this.colored = true; this.font = font; }
    public GraphicsContext(Font font, boolean hasColor) { this.colored = true; this.font = font; this.colored = hasColor; }

    public GraphicsContext(Font font, int color) {
        this.colored = true;
        this.font = font;
        this.color = color;
    }

    private GraphicsContext(int color, int mode) {
        this.color = color;
        this.mode = mode;
    }

    public GraphicsContext(GlyphProvider primary, GlyphProvider fallback) {
        this.primary = primary;
        this.fallback = fallback;
    }

    private boolean colored;

    public GraphicsContext(Listener3 mapView, MenuListener handler) {
        events = new Vector();
        this.mapView = mapView;
        this.handler = handler;
    }

    /**
     * The default styleRef wraps the Graphics' current font, so drawText works before any setStyle
     * call.
     */
    public GraphicsContext(Graphics graphics) {
        this.graphics = graphics;
        styleRef = Dialog.wrap(new GraphicsContext(graphics.getFont()));
    }

    public GraphicsContext(Directions model) {
        color = -1463791361;
        this.model = model;
    }

    public GraphicsContext(Widget parent, String text, TextFont styleRef) {
        this(parent);
        this.text = text;
        this.styleRef = styleRef;
    }

    /**
     * The TextFont overload replaces the style used by drawText; the int overload changes only
     * color.
     */
    public void setStyle(TextFont styleRef) { this.styleRef = styleRef; }
    public void setStyle(int color) { this.color = color; }

    public GraphicsContext() { this(false); }
    public GraphicsContext(boolean enabled) {
    }
    public GraphicsContext(boolean pressed, boolean dirty) {
    }

    public void post(Object eventType, Object payload) { enqueue(new Object[]{eventType, payload}); }
    /**
     * Arguments three and four go to drawSubstring as offset and length.
     */
    public void drawString(GraphicsContext parameters, String s, int from, int to, int x, int y) { Graphics g = unwrapGraphics(parameters); applyStyle(g); g.drawSubstring(s, from, to, x, y, 20); }
    public void drawTextLine(GraphicsContext arg1, String text, int x, int y) { Graphics g = unwrapGraphics(arg1); applyStyle(g); g.drawString(text, x, y, 20); }
    /**
     * Leaves this label's style set on the target after drawing; the target does not get its
     * previous style back.
     */
    public void drawLabelOn(GraphicsContext target, int x, int y) { target.styleRef = styleRef; target.drawText(text, x, y); }
    public int getTruncatedWidth(String text, int offset, int length) { return font.substringWidth(text, offset, length); }
    public boolean read(DataInput input) { payload = Placemark.readProto(ProtoTypes.PAYLOAD, input); return true; }
    /**
     * Index 0 gets one value, the last right item another, and every other index a third.
     */
    public int getSpan(int delta) { return delta != 0 ? delta != getRightItems().length - 1 ? -16384 : -65536 : -16711936; }

    /**
     * Writes the record size as an int and then its bytes, so a reader can take the length first.
     */
    public void write(DataOutput output) throws IOException {
        RecordStream data = new RecordStream(ProtoTypes.STATE);
        output.writeInt(data.size());
        output.write(data.toBytes());
    }

    public boolean drawEntry(BitmapImage src, int dstX, int dstY, int dstX2, int dstY2, int srcX, int srcY, int srcX2, int srcY2) {
        return LayoutItem.drawEntry(src, this, dstX, dstY, dstX2, dstY2, srcX, srcY, srcX2, srcY2);
    }

    /**
     * Intersects the requested rectangle with the current clip, clamping negative sizes to 0. For
     * example, clip (0,0,100,50) and request (80,40,40,40) give x0 80, y0 40, width
     * min(100,120)-80 = 20 and height min(50,80)-40 = 10.
     */
    public void clipTo(int x, int y, int width, int height) {
        int clipX = getClipX();
        int clipY = getClipY();
        int clipRight = clipX + getClipWidth();
        int clipBottom = clipY + getClipHeight();

        int x0 = Math.max(clipX, x);
        int y0 = Math.max(clipY, y);
        int newWidth = Math.min(clipRight, x + width) - x0;
        int newHeight = Math.min(clipBottom, y + height) - y0;
        graphics.clipRect(x0, y0, Math.max(newWidth, 0), Math.max(newHeight, 0));
    }

    public void showDialog(int errorType, boolean allowRetry) { Object[] parts = buildDialogParts(errorType, allowRetry); mapView.showDialog((String)parts[0], (String)parts[1], ((Boolean)parts[2]).booleanValue()); }
    public String getKey() { return new StringBuffer().append(primary.getKey()).append(fallback.getKey()).toString(); }
    public GlyphProvider[] getSources() { return new GlyphProvider[]{primary, fallback}; }

    /**
     * Both factories use the private constructor to fix mode and set the one source that
     * buildStatus reads for it.
     */
    public static GraphicsContext createWithSettings(int color, CheckBoxRow settings) {
        GraphicsContext g = new GraphicsContext(color, 0);
        g.settings = settings;
        return g;
    }

    public static GraphicsContext createWithDataSource(int color, CheckGroup dataSource) {
        GraphicsContext g = new GraphicsContext(color, 1);
        g.dataSource = dataSource;
        return g;
    }
}
