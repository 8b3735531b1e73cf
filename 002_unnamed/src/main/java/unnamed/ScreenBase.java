/*
 * Abstract map screen that draws a navigator's entries as markers over a viewport, shows a list
 * view or focused popup for the current entry, and turns taps and keys into selection changes. The
 * navigator's flag is the screen state: onOpen sets 1, onCancel sets 2, onReturn sets 3 and
 * clearScroll sets 0. Each state change clears the focus and calls updateFocusBinding, which
 * restores or rebuilds focusItem and focusGroup. Focus is remembered per state, in the saved
 * fields for flag 2 and the last fields for flag 3. refreshFocus rebuilds listView through the
 * subclass before rebinding, and the paint methods read the resulting state. Static helpers build
 * text, bar and checkbox rows inside a ScrollableContainer.
 */
package unnamed;

import javax.microedition.lcdui.game.GameCanvas;

public abstract class ScreenBase implements ScreenLayer {

  /**
   * Outline colours given to the list view by refreshFocus when the focused placemark is type 3.
   */
  public static final int[] OUTLINE_COLORS = { -14006936, -4860423, 12973567, -1571 };

  public final Listener3 display;
  public final ViewHost viewport;
  public final ViewHost renderer;
  public final TextFont font;
  public final TextFont smallFont;
  public final TextFont largeFont;
  public final RouteItem resources;
  public final SoftButton softKeys;

  /**
   * Scratch point overwritten by every viewport.projectCell call, so x and y are read right after
   * each projection.
   */
  public final ScreenPoint point = new ScreenPoint();

  public final Formatter metrics;

  /**
   * Null makes isVisible false; its flag (0 to 3) selects which focus, painting and input branches
   * run.
   */
  public ItemSource navigator;
  /**
   * Built by refreshFocus only while getFocusedItem is non-null; centerX and paintFocusItem
   * dereference it.
   */
  public Slider listView;

  /**
   * Paired with focusGroup; isFocusReady needs both non-null and the navigator flag to be 2 or 3.
   */
  public OutlinedBox focusItem;
  public ScrollableContainer focusGroup;

  /**
   * Cleared by onCancel and onOpen.
   */
  public boolean selecting;

  /**
   * Focus pair stored by saveFocus in flag 3 and restored by updateFocusBinding when the flag is 3
   * again.
   */
  public OutlinedBox lastItem;
  public ScrollableContainer lastGroup;

  /**
   * Index, item and group stored by saveFocus in flag 2; reused only while the navigator index
   * still equals savedIndex.
   */
  public int savedIndex;
  public OutlinedBox savedItem;
  public ScrollableContainer savedGroup;

  public final SoftButton nextArrow;
  public final SoftButton prevArrow;
  public final SoftButton selectArrow;
  /**
   * Read from the platform properties "NextKey" and "PrevKey", defaulting to the number-6 and
   * number-4 game keys; handleSoftKeys sends these codes when the arrows are tapped.
   */
  public final int nextKeyCode;
  public final int prevKeyCode;

  /**
   * Zero means no previous tick, so the next tickTime call only records the time.
   */
  private long lastTickTime;

  /**
   * Called by refreshFocus on every refresh while an entry is focused, so each call should return
   * a fresh view.
   */
  public abstract Slider createListView();

  public abstract String getLabel();

  /**
   * Hook run by updateFocusBinding in flag 2 when the saved focus cannot be reused; saveFocus then
   * stores whatever focus the hook leaves.
   */
  public abstract void onFocusLost();

  /**
   * Hook run by updateFocusBinding in flag 3 when the last focus pair is missing, followed by
   * saveFocus.
   */
  public abstract void onSecondaryChange();

  /**
   * Read by onSelect; null means selection does nothing.
   */
  public abstract String getUrl();

  /**
   * Called by setNavigator after any clearing of remembered focus.
   */
  public abstract void setSource(ItemSource src);

  public abstract void onRelease();

  /**
   * Width and height set the hit box in isHit; the offsets shift the list view's marker range in
   * paintFocusItem.
   */
  public abstract int itemWidth(Tagged item);

  public abstract int itemHeight(Tagged item);

  public abstract int itemOffsetX(Tagged item);

  public abstract int itemOffsetY(Tagged item);

  /**
   * Helper used to add text items and apply the style consistently.
   */
  public static TextItem createTextItem(ScrollableContainer host, String text, boolean focusable,
      GlyphProvider glyphs) {
    // Row height comes from the plain style's text height, so these rows match those built by
    // createTextItemDefault.
    int height = LinkButton.getTextHeight(StyleFactory.createPlainStyle(true));
    return createItemSized(host, text, focusable, height, glyphs);
  }

  public void onShow() {
    // onOpen sets flag 1 and drops focus before refreshFocus rebuilds the list view for the
    // current entry.
    onOpen();
    refreshFocus();
  }

  public abstract boolean handleCommand(CharRange key);

  public final void onHide() {
    // Remembered pairs are dropped first so that the rebind in refreshFocus cannot restore focus
    // from before the screen was hidden.
    clearLastAndSaved();
    refreshFocus();
    layoutArrows();
  }

  public void paintOverlay(GraphicsContext g) {

  }

  public final void paintBackground(GraphicsContext g) {
    paintItems(g);
  }

  public final void refresh() {
    refreshFocus();
  }

  public final void setNavigator(ItemSource src) {
    // Remembered focus belongs to the old source, so it is cleared only when the source actually
    // changes; passing the same source keeps it.
    if (src != navigator) {
      clearLastAndSaved();
    }
    
    setSource(src);
  }

  public ItemSource getNavigator() {
    return navigator;
  }

  public void onChanged() {
  }

  public final void deactivate() {
    onRelease();
  }

  public void onReturn() {
    // Flag 3 makes the rebind in clearFocus try to restore the last pair.
    navigator.setFlag((byte) 3);
    clearFocus();
  }

  public void onCancel() {
    // Flag 2 makes the rebind try the saved pair, which is valid only for the same navigator
    // index.
    navigator.setFlag((byte) 2);
    clearFocus();
    selecting = false;
  }

  public final void onOpen() {
    // With flag 1 the rebind leaves focus null, and the list view is used instead.
    navigator.setFlag((byte) 1);
    clearFocus();
    selecting = false;
  }

  private void clearFocus() {
    // Fields are nulled before the rebind, so a failed restore leaves no stale focus.
    focusItem = null;
    focusGroup = null;
    updateFocusBinding();
  }

  public void reset() {
    // setNavigator(null) also drops the remembered pairs and passes null to setSource.
    setNavigator(null);
    listView = null;
    focusGroup = null;
    focusItem = null;
    lastTickTime = 0;
  }

  public static int calcPrefContentWidth(ScrollableContainer view) {
    // Unlike computePaddedWidth, this helper does not tolerate a null view.
    return view.getContentWidth();
  }

  public boolean isVisible() {
    return navigator != null;
  }

  public final boolean isEmptyFocus() {
    return !isFocusReady();
  }

  public static int computePaddedWidth(ScrollableContainer view) {
    // A null view yields width 0.
    int w = 0;
    if (view != null) {
      w = view.getContentWidth();
    }
    
    return w;
  }

  public Command2 getLeftSoftLabel() {
    // The Select label is shown only on non-touch devices with ready focus; touch devices use the
    // select arrow instead.
    if (!Platform.isTouch()) {
      if (isFocusReady()) {
        return Settings.SELECT;
      }
    }
    
    return null;
  }

  public Command2 getRightSoftLabel() {
    if (isFocusReady()) {
      return Settings.DONE;
    }
    
    return null;
  }

  public static Widget getFocusedView(ScrollableContainer view) {
    if (view != null) {
      // Yields the container's attached widget, or null when the view is null or nothing is
      // attached.
      Widget focus = view.getIfAttached();
      if (focus != null) {
        return focus;
      }
    }
    
    return null;
  }

  public static String getFocusedText(ScrollableContainer view) {
    Widget focus = getFocusedView(view);
    // Non-text widgets give null, the same as no focus.
    if (focus != null && focus instanceof TextItem) {
      return ((TextItem) focus).getText();
    }
    
    return null;
  }

  public final String getFocusTitle() {
    // Returns a LinkButton's label or a TextItem3's text. It returns the empty string when there
    // is no focus, nothing is attached, the widget is a TextItem2, or the widget is of any other
    // type.
    if (focusItem != null) {
      Widget container = focusItem.getContent();
      Widget focus = container.getIfAttached();
      if (focus != null && !(focus instanceof TextItem2)) {
        if (focus instanceof LinkButton) {
          return ((LinkButton) focus).label;
        } else if (focus instanceof TextItem3){
          return ((TextItem3) focus).getText();
        }
      }
    }
    
    return "";
  }

  public final int getFocusIndex() {
    // -1 means there is no focus to locate; otherwise the attached widget is looked up inside
    // focusGroup.
    if (focusItem == null || focusItem.getContent() == null) {
      return -1;
    }
    
    Widget view = focusItem.getContent().getIfAttached();
    return Formatter.indexOf(focusGroup, view);
  }

  public boolean focusOn(OutlinedBox view, ScrollableContainer group) {
    // Returns false and leaves the fields unchanged when either argument is null;
    // updateFocusBinding relies on this to detect a missing remembered focus.
    if (view != null && group != null) {
      focusItem = view;
      focusGroup = group;
      onChanged();
      return true;
    }
    return false;
  }

  public static boolean isNotTouchDevice() {
    return !Platform.isTouch();
  }

  public boolean cancelAndRefresh() {
    onCancel();
    refreshFocus();
    // Always true, so handleKey can return this call directly as "consumed".
    return true;
  }

  public ScreenBase(Listener3 display, ViewHost viewport, ViewHost renderer, RouteItem resources) {
    this.display = display;
    this.viewport = viewport;
    this.renderer = renderer;

    // Metrics and platform are singletons, so the soft-key sizes used here match those used later
    // by layoutArrows.
    metrics = Formatter.getInstance();
    this.resources = resources;
    Platform platform = Platform.getInstance();

    nextKeyCode = platform.getIntProperty("NextKey", GameCanvas.KEY_NUM6);
    prevKeyCode = platform.getIntProperty("PrevKey", GameCanvas.KEY_NUM4);
    font = StyleFactory.createPlainStyle(true);
    smallFont = StyleFactory.createBoldStyle(true);
    largeFont = StyleFactory.createGrayPlain(true);

    // On non-touch devices no arrows or soft-key button exist, so every method that touches them
    // first checks Platform.isTouch or a null reference.
    if (Platform.isTouch()) {
      int x = rightKeyX();
      // Arrows sit right to left in the order select, next, prev, each one soft-key width apart;
      // layoutArrows repeats this placement.
      prevArrow = new SoftButton(x, softKeyY(), '\ued35', '\ued36');
      x = middleKeyX();
      nextArrow = new SoftButton(x, softKeyY(), '\ued33', '\ued34');
      // selectArrow exists only with a third soft key; hideArrows, layoutArrows and paintArrows
      // repeat this check before using it.
      if (Platform.hasThirdSoftKey()) {
        x = selectKeyX();
        selectArrow = new SoftButton(x, softKeyY(), '\ued37', '\ued38');
      } else {
        selectArrow = null;
      }
      
      // softKeys receives a zero-size bounds here; paintSoftKeys moves and resizes it before each
      // paint.
      softKeys = new SoftButton(0, 0, 0, 0, Platform.getString(364));
    } else {
      softKeys = null;
      selectArrow = null;
      nextArrow = null;
      prevArrow = null;
    }
  }

  public final void hideArrows() {
    if (Platform.isTouch()) {
      prevArrow.hide();
      nextArrow.hide();
      if (Platform.hasThirdSoftKey()) {
        selectArrow.hide();
      }
    }
  }

  public final void layoutArrows() {
    // Bounds are recomputed from the current metrics rather than from the constructor's values.
    if (Platform.isTouch()) {
      nextArrow.setBounds(middleKeyX(), softKeyY(), metrics.getSoftKeyWidth(), metrics
          .getSoftKeyHeight());
      prevArrow.setBounds(rightKeyX(), softKeyY(), metrics.getSoftKeyWidth(), metrics
          .getSoftKeyHeight());
      if (Platform.hasThirdSoftKey()) {
        selectArrow.setBounds(selectKeyX(), softKeyY(), metrics.getSoftKeyWidth(), metrics
            .getSoftKeyHeight());
      }
    }
  }

  private int softKeyY() {
    // The row's top sits one margin and one key height above the screen bottom; for example,
    // height 320, margin 4 and key height 40 give 276.
    return metrics.screenHeight - (metrics.softKeyMargin + metrics.getSoftKeyHeight());
  }

  private int centerX() {
    // This offset centres the list view horizontally, for example (240 - 200) / 2 = 20, and it
    // needs listView to be non-null.
    return (metrics.screenWidth - listView.width) / 2;
  }

  private int rightKeyX() {
    int x = middleKeyX();
    return x - metrics.getSoftKeyWidth();
  }

  private int middleKeyX() {
    int x = selectKeyX();
    x -= metrics.getSoftKeyWidth();
    return x;
  }

  private int selectKeyX() {
    // Starting from the screen's right edge, one key width is removed on touch devices and another
    // with a third soft key. With width 240 and keys 40 wide, select is at 160, next at 120 and
    // prev at 80.
    int x = metrics.screenWidth;
    if (Platform.isTouch()) {
      x -= metrics.getSoftKeyWidth();
    }
    
    if (Platform.hasThirdSoftKey()) {
      x -= metrics.getSoftKeyWidth();
    }
    return x;
  }

  private void updateFocusBinding() {
    // Focus is restored according to the flag. Flag 3 restores the last pair, and flag 2 restores
    // the saved pair only for an unchanged index. Any other flag clears focus. When a restore
    // fails, the hook runs and saveFocus records the result.
    if (navigator != null) {
      // A subclass returning true forces every rebind to start with no remembered focus.
      if (hasExtra()) {
        clearLastAndSaved();
      }

      if (navigator.getFlag() == 3) {
        if (!focusOn(lastItem, lastGroup)) {
          onSecondaryChange();
          saveFocus();
          return;
        }
      } else if (navigator.getFlag() != 2) {
        focusGroup = null;
        focusItem = null;
        return;
      } else {
        // The || short-circuits, so when the index has changed focusOn is not attempted at all.
        if (navigator.getIndex() != savedIndex || !focusOn(savedItem, savedGroup)) {
          onFocusLost();
          saveFocus();
        }
      }
    }
  }

  private void clearLastAndSaved() {
    lastGroup = null;
    lastItem = null;
    savedGroup = null;
    savedItem = null;
  }

  /**
   * Hook for subclasses; the default keeps remembered focus across rebinds.
   */
  public boolean hasExtra() {
    return false;
  }

  public boolean handleSoftKeys(InputEvent event) {
    // Arrows are tested prev, next, select, and the first one that reacts wins. A result of -2
    // consumes the event, and 3 activates the arrow by posting a synthetic key to the display.
    if (prevArrow != null) {
      switch (prevArrow.hitTestEvent(event)) {
        case -2 : return true;
        case 3 : 
          display.onKey(new CharRange(prevKeyCode, prevKeyCode, 0, false));
          return true;
        default : break;
      }
    }
  
    if (nextArrow != null) {
      switch (nextArrow.hitTestEvent(event)) {
        case -2 : return true;
        case 3 :
          display.onKey(new CharRange(nextKeyCode, nextKeyCode, 0, false));
          return true;
        default : break;
      }
    }
  
    if (selectArrow != null) {
      switch (selectArrow.hitTestEvent(event)) {
        case -2 : return true;
        case 3 :
          display.onKey(new CharRange(35, 35, 13, false));
          return true;
        default : break;
      }
    }
    return false;
  }

  public final void dispatchAction(byte cmd) {
    // Action bytes use the same codes as the navigator flag; any other value is ignored.
    switch (cmd) {
      case 1 :
        onOpen();
        break;
  
      case 2 :
        onCancel();
        break;
  
      case 3 :
        onReturn();
        break;
    }
  
  }

  private static TextFont defaultFont() {
    return StyleFactory.createPlainStyle(true);
  }

  public static SplitBar createSplitBar(ScrollableContainer view) {
    // The bar is added with addChild, not through addWidget, and its width comes from the
    // null-tolerant helper.
    int width = computePaddedWidth(view);
    int color = -1184275;
    int alpha = 0x02;
    SplitBar splitBar = new SplitBar(0, 0, width, true, color, alpha);
    splitBar.enabled = true;
    view.addChild(splitBar);
    return splitBar;
  }

  public static SplitBar createSeparator(ScrollableContainer view) {
    // Added through addWidget, which enables the bar before passing it to the parent.
    SplitBar splitBar = new SplitBar(true, -1184275, 2);
    addWidget(view, splitBar);
    return splitBar;
  }

  public static void addSpacer(ScrollableContainer view, int thickness) {
    addWidget(view, new SplitBar(true, 0xFFFFFF, thickness));
  }

  public static ToggleBar createToggleBar(ScrollableContainer view, Widget inner) {
    // Differs from createToggleBarFor only in argument order and in which width helper it uses.
    int width = calcPrefContentWidth(view);
    ToggleBar bar = new ToggleBar(0, 0, width, inner);
    bar.enabled = true;
    view.addChild(bar);
    return bar;
  }

  public static ToggleBar createToggleBarFor(Widget inner, ScrollableContainer view) {
    int width = computePaddedWidth(view);
    ToggleBar bar = new ToggleBar(0, 0, width, inner);
    bar.enabled = true;
    view.addChild(bar);
    return bar;
  }

  public final SplitBar createFocusBar() {
    // Builds the bar in the current focus group.
    return createSplitBar(focusGroup);
  }

  public final void paintFocusItem(GraphicsContext g, Tagged item) {
    // The list view is anchored to a map cell. A placemark whose geometry overlay is null is
    // skipped. Overlays of kind 2 or 3 anchor to the viewport centre, and everything else anchors
    // to its own geometry.
    final LatLng cell;
    if (item instanceof Placemark) {
      Placemark placemark = (Placemark) item;
      Overlay markup = placemark.geometry;
      if (markup == null) {
        cell = null;
      } else if (markup.getKind() == 2 || markup.getKind() == 3) {
        cell = viewport.getCenterCell();
      } else {
        cell = item.getGeometry();
      }
    } else {
      cell = item.getGeometry();
    }

    if (cell != null) {
      viewport.projectCell(cell, point);
      int markerX = point.x + itemOffsetX(item);
      int markerY = point.y + itemOffsetY(item);
      // The projected point plus the subclass offsets tells the list view where its marker lies;
      // the view is then painted centred at the top.
      listView.setMarkerRange(markerX, markerY);
      int x = centerX();
      listView.paintIfOverlaps(g, x, 0);
    }
  }

  public void paintSoftKeys(GraphicsContext g) {
    // The soft-key button is drawn only with a third soft key in flags 2 or 3. It sits directly
    // under focusItem and spans the screen width.
    if (Platform.hasThirdSoftKey() && (navigator.getFlag() == 3 || navigator.getFlag() == 2)) {
      softKeys.moveTo(focusItem.x, focusItem.y + focusItem.height);
      softKeys.resize(metrics.screenWidth, metrics.getSoftKeyHeight());
      softKeys.paintAt(g, 0, 0);
    }
  }

  public static TextItem2 createTextRowIn(TextFont style, String text , Container parent, 
                                          int width) {
    TextItem2 label = null;
    // Blank text returns null, and nothing is added to the parent.
    if (!Strings.isBlank(text)) {
      int left = 0;
      int top = 0;
      label = new TextItem2(left, top, width, style, text);
      label.enabled = true;
      // The colour is taken from the style's getAscent value.
      label.color = style.getAscent();
      parent.addChild(label);
    }

    return label;
  }

  public static TextItem2 createSimpleLabel(ScrollableContainer parent, String text) {
    int x = 0;
    int y = 0;
    TextFont font = defaultFont();
    int width = calcPrefContentWidth(parent);
    // Passes 1 where other rows pass no such value, and adds the label with option true.
    TextItem2 label = new TextItem2(x, y, width, 1, font, text);
    addWidgetInternal(parent, label, true);
    return label;
  }

  public static void addWidget(ScrollableContainer parent, Widget view) {
    addWidgetInternal(parent, view, false);
  }

  private static void addWidgetInternal(ScrollableContainer parent, Widget view, boolean option) {
    // Every widget is enabled before it is handed to the parent's removeItem with the given
    // option.
    view.enabled = true;
    parent.removeItem(view, option);
  }
  
  public static TextItem createItemSized(ScrollableContainer parent, String text, 
                                     boolean enabled, int textHeight, GlyphProvider glyphs) {
    final TextItem item;
    // Rows built here are inset 4 pixels and use the full content width.
    int x = 4;
    int y = 0;
    int margin = 0;
    TextFont font = defaultFont();
    int w = calcPrefContentWidth(parent);
    item = new TextItem(x, y, w, textHeight, margin, font, text, enabled, glyphs);
    addWidget(parent, item);
    return item;
  }

  public static TextItem createItemWithFont(ScrollableContainer parent, String text, 
                                        boolean enabled, TextFont style, GlyphProvider glyphs) {
    final TextItem item;
    int x = 4;
    int y = 0;
    int margin = 0;
    int width = calcPrefContentWidth(parent);
    int height = LinkButton.getTextHeight(style);
    item = new TextItem(x, y, width, height, margin, style, text, enabled, glyphs);
    addWidget(parent, item);
    return item;
  }

  public static TextItem2 createTextRow(ScrollableContainer parent, String text, int color, 
                                        TextFont style, boolean enabled) {
    TextItem2 item;
    int x = 4;
    int y = 0;
    int dx = calcPrefContentWidth(parent);
    item = new TextItem2(x, y, dx, style, text, enabled);
    item.color = color;
    addWidget(parent, item);
    return item;
  }

  public static TextItem2 createTextRowWithValue(ScrollableContainer parent, String text, 
                                                 int color, TextFont style) {
    // The row is handed to the parent twice: once inside createColoredTextRow with option true,
    // then again here with option false after its colour is overridden.
    TextItem2 item = createColoredTextRow(parent, text, style);
    item.color = color;
    addWidget(parent, item);
    return item;
  }

  public static CheckBoxRow createFieldRow(ScrollableContainer parent, String text, CheckGroup model,
                                        TextFont style) {
    CheckBoxRow row = new CheckBoxRow(style, text, model);
    // The width is set after the row is added, from the parent's content width.
    row.checkedColor = -14006936;
    addWidget(parent, row);
    row.setWidth(parent.getContentWidth());
    return row;
  }

  public static CheckBoxRow createWrappedLabel(ScrollableContainer parent, String text) {
    TextFont style = StyleFactory.createPlainStyle(true);
    CheckBoxRow label = new CheckBoxRow(style, text);
    label.checkedColor = -14006936;
    label.enabled = true;
    addWidget(parent, label);
    label.setWidth(parent.getContentWidth());
    return label;
  }

  public static TextItem2 createPlainTextRow(ScrollableContainer parent, String text) {
    return createColoredTextRow(parent, text, StyleFactory.createPlainStyle(true));
  }

  public static TextItem2 createColoredTextRow(ScrollableContainer parent, String text, 
                                               TextFont style) {
    TextItem2 item;
    int w = calcPrefContentWidth(parent);
    final int x = 0;
    int y = 0;
    // The height passed is Integer.MAX_VALUE, and the width is the content width minus x, which is
    // 0 here.
    item = new TextItem2(x, y, w - x, Integer.MAX_VALUE, style, text);
    item.color = style.getAscent();
    item.enabled = true;
    addWidgetInternal(parent, item, true);
    return item;
  }

  public final TextItem2 createFontRow(String text, ScrollableContainer view) {
    return createTextRowWith(font, text, view);
  }

  public final ToggleBar createToggleRow(String label, ScrollableContainer parent) {
    int dx = computePaddedWidth(parent);
    final int x = 0;
    int y = 0;
    // The label is 12 pixels narrower than the padded width and is wrapped in a full-width toggle
    // bar.
    TextItem2 text = new TextItem2(x, y, dx - 12, font, label);
    text.color = -16621882;
    return createToggleBarFor(text, parent);
  }

  public final LinkButton createLinkButton(String label, String url, ScrollableContainer view) {
    LinkButton link;
    // Null or empty labels produce no button, and nothing is added to the view.
    if (label == null || label.length() == 0) {
      return null;
    }
    
    int width = computePaddedWidth(view);
    link = new LinkButton(4, 0, width, font, label, url, 0x00000004);
    link.enabled = true;
    view.addChild(link);
    return link;
  }
  
  public final TextItem createTextItemDefault(String text, ScrollableContainer view) {
    TextItem item;
    int width = computePaddedWidth(view);
    // The constructor receives false for its enabled argument, while the widget's enabled field is
    // set to true below.
    item = new TextItem(4, 0, width, LinkButton.getTextHeight(font), 0, font, text, false, metrics.glyphProvider);
    item.enabled = true;
    view.addChild(item);
    return item;
  }

  public final TextItem2 createTextRowWith(TextFont style, String text, ScrollableContainer view) {
    return createTextRowIn(style, text, view, computePaddedWidth(view));
  }

  /**
   * Helper used to add text items and apply the style consistently.
   */
  public final TextItem createTextItemAt(String text, ScrollableContainer view, int lines) {
    TextItem item = createTextItemDefault(text, view);
    // The line limit is applied after the item is built and added.
    item.setMaxLines(lines);
    return item;
  }

  /**
   * Placemarks of the special types draw their images; any other item draws the marker of its type.
   */
  public void paintItem(GraphicsContext graphics, Tagged item, int column,
      int row, int position) {
    // Special placemarks draw only types 3 and 5, and other special types draw nothing here. Type
    // 3 paints a label and places the image near its top-left. Type 5 centres the image
    // horizontally with its bottom on the point.
    if (item instanceof Placemark && ((Placemark) item).isSpecialType()) {
      Placemark place = (Placemark) item;
      if (place.isSpecialType()) {
        BitmapImage image = place.style;
        if (place.isType3()) {
          metrics.paintLabel(graphics, place.type, column, row, 0);
          // For example, column 100 and a label 30 wide give x = 100 - 30 + 6 = 76.
          int x = column - metrics.getLabelWidth(place.type) + 6;
          int y = row - metrics.getLabelHeight(place.type) + 2;
          graphics.drawImageAt(image, x, y);
        } else if (place.isType5()) {
          int w = image.getWidth();
          int h = image.getHeight();
          int x = column - w / 2;
          int y = row - h;
          graphics.drawImageAt(image, x, y);
        }
      }
    } else {
      metrics.paintLabel(graphics, item.getType(), column, row, position);
    }
  }

  public void clearInactiveFocus() {
    // Drops the remembered pair that the current flag would not use: saved unless the flag is 2,
    // last unless it is 3.
    if (navigator != null) {
      if (navigator.getFlag() != 2) {
        savedGroup = null;
        savedItem = null;
      }
  
      if (navigator.getFlag() != 3) {
        lastGroup = null;
        lastItem = null;
      }
    }
  }

  public void
      paintItems(GraphicsContext graphics) {
    // The first pass draws label bases for ordinary placemarks and type 12 ones, unless the
    // display hides markers. The second pass then draws every typed entry on top, so the bases
    // stay underneath.
    if (!display.hideMarkers) {
      for (int i = 0; i < navigator.getSize(); ++i) {
        // indexOf maps draw order to entry position, so entries are painted in the navigator's
        // order, not in storage order.
        int position = navigator.indexOf(i);
        Placemark place = navigator.getEntry(position) instanceof Placemark ? (Placemark) navigator.getEntry(position) : null;
        if (place != null) {
          if (!place.isSpecialType() || place.type == 12) {
            LatLng cell = place.getGeometry();
            if (cell != null) {
              viewport.projectCell(cell, point);
              metrics.paintLabelBase(graphics, place.type, point.x, point.y);
            }
          }
        }
      }
    }

    int i = 0;
    while (i < navigator.getSize()) {
      int position = navigator.indexOf(i);
      Tagged mark = navigator.getEntry(position);
      if (mark != null) {
        if (mark.getType() != 0) {
          LatLng cell = mark.getGeometry();
          if (cell != null) {
            viewport.projectCell(cell, point);
            paintItem(graphics, mark, point.x, point.y, position);
          }
        }
      }

      i++;
    }
  }

  public final boolean handleKey(InputEvent event) {
    boolean result;
    // With ready focus, the popup gets the event first: -2 consumes it, and -3 selects. Any other
    // result on third-soft-key devices falls through to the soft-key button and then to menu and
    // back handling.
    if (!isEmptyFocus() && focusItem != null) {
      switch (focusItem.hitTestEvent(event)) {
        case -2:
          result = true;
          break;

        case -3:
          onSelect();
          result = true;
          break;

        default:
          result = false;
          if (Platform.hasThirdSoftKey()) {
            switch (softKeys.hitTestEvent(event)) {
              case -1:
              case 0:
              case 1:
              case 2:
                break;

              case 3:
                display.onKey(new CharRange(35, 35, 13, false ));
                return true;
            }

            if (event.isMenu()) {
              display.onKey(CharRange.forIndex(4));
              result = true;
              break;
            } else if (event.isBack()) {
              display.onKey(CharRange.forIndex(3));
              result = true;
            }
          }
          break;
      }
    } else {
      navigator.getIndex();
      if (event.isNavigation() || event.isLongPress()) {
        // A tap on the list view in flag 1 switches to flag 2 and refreshes. Coordinates are made
        // relative to the list view's centred position.
        if (listView != null && navigator.getFlag() == 1 && event.isNavigation() && 
            listView.containsPoint(event.column - centerX(), event.row - listView.y)) {
          return cancelAndRefresh();
        }
        // The tap is turned into a map cell by offsetting the viewport centre cell by the tap's
        // distance from the map's centre (the screen above the soft-key bar).
        LatLng target = viewport.getCenterCell().offsetBy(event.column - metrics.screenWidth / 2,
            event.row - viewport.getHeight() / 2, viewport.getProjection());
        // Hit testing uses the priority order of findHitIndex; a hit selects the entry and tells
        // the display its geometry.
        int i = findHitIndex(target);
        if (i >= 0) {
          selectIndex(i);
          display.notifyItem(navigator.getCurrent().getGeometry(), false);
          result = true;
          if (Platform.hasThirdSoftKey()) {
            // On third-soft-key devices a tap that selects an entry also moves straight to flag 2.
            if (event.isNavigation()) {
              onCancel();
              result = true;
            }
          }
          
          return result;
        }

      }

      // Taps that hit no entry fall back to the arrow buttons.
      result = handleSoftKeys(event);
    }

    return result;
  }

  public final boolean handleInput(CharRange key) {
    // debugStage records which branch handled the key, from 100 at entry to 107 before the final
    // handleCommand.
    Listener3.debugStage = 100;
    if (!isFocusReady()) {
      if (navigator != null && navigator.getFlag() == 1) {
        Listener3.debugStage = 106;
        // In flag 1 without focus, the list view gets the key first and consumes any key it maps
        // to an action.
        if (this.listView  != null && 
            this.listView.getKeyAction(key) != -1) {
          return true;
        }
      }
    } else {
      Listener3.debugStage = 101;
      int action = focusItem.getKeyAction(key);
      switch (action) {
        case -2:
          Listener3.debugStage = 102;
          if (focusItem instanceof TaggedBox) {
            // Last codes 4 and 3 on a TaggedBox also log the box tag and navigator index; the key
            // is consumed either way.
            if ((key.lastCode == 4) || (key.lastCode == 3)) {
              Listener3.debugStage = 103;
              int tag = ((TaggedBox) focusItem).tag;
              Log.write((short) 5, "t" + tag, String.valueOf(navigator.getIndex()));
              return true;
            } else {
              return true;
            }
          } else {
            return true;
          }
          
        case -3:
          Listener3.debugStage = 104;
          onSelect();
          return true;

        default :
          // Last code 8, when the popup has no action for it, reopens the screen through onShow.
          if (key.lastCode == 8) {
            Listener3.debugStage = 105;
            onShow();
            return true;
          }
          break;
      }
    }

    if (Platform.isTouch() && key.lastCode == 6) {
      // On touch devices, code 6 becomes the synthetic select key while the left label is LIST or
      // MAP; the base getLeftSoftLabel yields only SELECT or null.
      if (Settings.LIST.equals(getLeftSoftLabel()) || 
         Settings.MAP.equals(getLeftSoftLabel())) {

        CharRange key2 = new CharRange(35, 35, 13, false );

        return handleCommand(key2);
      }
    }

    Listener3.debugStage = 107;

    return handleCommand(key);
  }

  public final boolean handleLink(String href, String param) {
    boolean result;
    if (navigator != null) {
      // tel: links log the index and, for placemarks, the timestamp. They return false so the
      // caller still handles the link.
      if (href.startsWith("tel:")) {
        Tagged item = navigator.getCurrent();
        long tag = -1;
        if (item instanceof Placemark) {
          tag = ((Placemark) item).getTimestamp();
        }

        int index = navigator.getIndex();
        String arg1 = String.valueOf(index);
        String arg2;
        if (tag != -1) {
          arg2 = "" + tag;
        } else {
          arg2 = "";
        }

        Log.write((short) 1, arg1, arg2);
        result = false;
      } else if (href.startsWith("goto:")) {
        // goto: links take the entry index from param; a non-numeric param makes parseInt throw
        // NumberFormatException.
        int index = Integer.parseInt(param);
        selectIndex(index);
        result = true;
      } else {
        result = false;
      }
    } else {
      result = false;
    }

    return result;
  }

  public final int findHitIndex(LatLng target) {
    int margin;
    // For Directions navigators, the tap is compared half of metric 3 lower.
    if (navigator instanceof Directions) {
      margin = metrics.getMetric((byte) 3) / 2;
    } else {
      margin = 0;
    }

    // The current entry is tested first so that it stays selected where markers overlap. Next come
    // point hits on all entries, then polygon nearness and region containment.
    int n = navigator.getIndex();
    Tagged cursor;
    if (n >= 0) {
      cursor = navigator.getEntry(n);
      if (isHit(cursor, target, margin)) {
        return n;
      }
    }

    for (n = 0; n < navigator.getSize(); ++n) {
      cursor = navigator.getEntry(n);
      if (isHit(cursor, target, margin)) {
        return n;
      }
    }

    for (n = 0; n < navigator.getSize(); ++n) {
      Tagged item = navigator.getEntry(n);
      boolean hit = false;
      if (item != null) {
        if (item instanceof Placemark) {
          final Placemark mark = (Placemark) item;
          final Projection proj = viewport.getProjection();
          Overlay markup = mark.geometry;

          if (markup != null) {
            if (markup.getKind() == 2) {
              hit = Polygon.isNearPath(resources.getSource().projectPolygon((Polygon) markup, proj),
                  target, proj);
            } else if (markup.getKind() == 3) {
              hit = Region.isInside(resources.getSource().projectRegion((Region) markup, proj),
                  target, proj);
            }
          }
        }
      }

      if (hit) {
        return n;
      }
    }

    return -1;
  }

  private boolean isHit(Tagged item, LatLng target, int margin) {
    final Projection proj;
    if (item == null) {
      return false;
    }

    LatLng cell = item.getGeometry();
    if (cell == null) {
      return false;
    }
    proj = viewport.getProjection();

    // Offsets are in screen pixels from the entry's anchor to the tap, with dy reduced by the
    // margin.
    int dx = target.toScreenX(proj) - cell.toScreenX(proj);
    int dy = target.toScreenY(proj) - cell.toScreenY(proj) - margin;

    // A type 3 box extends left and up from the anchor, for example dx in [-w, 0] and dy in [-h,
    // 0].
    if (item instanceof Placemark && ((Placemark) item).isType3()) {
      int w = metrics.getLabelWidth(item.getType());
      int h = metrics.getLabelHeight(item.getType());
      return (dx >= -w && dx <= 0) && (dy >= -h && dy <= 0);
    } else if (item instanceof Placemark && ((Placemark) item).isMarked()) {
      // Marked placemarks use a box centred on the anchor, w wide and h high.
      int w = itemWidth(item);
      dx = Math.abs(dx);
      if (dx <= w / 2) {
        int h = itemHeight(item);
        dy = Math.abs(dy);
        if (dy <= h / 2) {
          return true;
        } else {
          return false;
        }
      } else {
        return false;
      }
    } else {
      // Other markers stand above their anchor, and third-soft-key devices add 20 pixels of slack.
      // With w 20 and h 30, dx must be within [-30, 30] and dy within [-50, 0].
      int precision = 0;
      if (Platform.hasThirdSoftKey()) {
        precision = 20;
      }

      int w = itemWidth(item);
      if (Math.abs(dx) > w / 2 + precision) {
        return false;
      }

      int h = itemHeight(item);
      if (dy < -h - precision) {
        return false;
      }

      if (dy > 0) {
        return false;
      }

      return true;
    }
  }

  public void paintArrows(GraphicsContext g) {
    if (Platform.isTouch()) {
      // Prev stays enabled in flag 0 even at index 0; next is disabled on the last entry.
      prevArrow.enabled = navigator.getIndex() > 0 || navigator.getFlag() == 0;
      nextArrow.enabled = navigator.getIndex() < navigator.getSize() - 1;
      nextArrow.paintAt(g, 0, 0);
      prevArrow.paintAt(g, 0, 0);
      if (Platform.hasThirdSoftKey()) {
        selectArrow.enabled = true;
        selectArrow.paintAt(g, 0, 0);
      }
    }
  }

  public final void paintContent(GraphicsContext g) {
    // Layers are painted in order: the current marker and list view, then the arrows when no popup
    // is ready, then the soft keys and the popup on top.
    if (display.isShowing()) {
      if (hasItems()) {
        paintFocus(g);
      }

      if (isEmptyFocus()) {
        paintArrows(g);
      }

      if (isFocusReady()) {
        paintSoftKeys(g);
        focusItem.paintIfOverlaps(g, 0, 0);
      }
    }
  }

  public void paintFocus(GraphicsContext g) {
    Placemark item = (Placemark) navigator.getCurrent();
    if (item != null) {
      final LatLng cell = item.getGeometry();
      // Only flag 1 paints the current entry itself, and its list view only when the entry is
      // typed or has a popup.
      if (navigator.getFlag() == 1 && cell != null) {
        viewport.projectCell(cell, point);
        paintItem(g, item, point.x, point.y, navigator.getIndex());

        if (item.type != 0 || item.hasPopup()) {
          paintFocusItem(g, item);
        }
      }
    }
  }

  public final boolean hasItems() {
    // True in flags 1 and 2, the states where the current entry is painted by paintFocus.
    return (navigator != null && (navigator
        .getFlag() == 1 || navigator.getFlag() == 2));
  }

  public final boolean isFocusReady() {
    return navigator != null && focusGroup != null && focusItem != null
        && (navigator.getFlag() == 2 || navigator.getFlag() == 3);
  }

  public final void clearScroll() {
    // Flag 0 makes getFocusedItem return null, so the next refreshFocus drops the list view and
    // focus.
    if (navigator != null) {
      navigator.setFlag((byte) 0);
    }
  }

  public void onSelect() {
    String url = getUrl();
    if (url != null) {
      // The URL is always handed to the display. In flag 2, URLs not starting with http:, tel: or
      // gmm: also return the screen to flag 1.
      display.pendingUrl = url;
      if (navigator.getFlag() == 2) {
        if (!(url.startsWith("http:") || url.startsWith("tel:") || url.startsWith("gmm:"))) {
          onOpen();
          refreshFocus();
        }
      }
    }
  }

  public final void selectIndex(int index) {
    // Focus is cleared before the refresh so that the rebind does not keep the previous entry's
    // popup.
    navigator.setCount(index);
    focusGroup = null;
    focusItem = null;
    refreshFocus();
  }

  public final Tagged getFocusedItem() {
    Tagged result;
    // Flag 0 means nothing is focused, even when the navigator has a current entry.
    if (navigator != null && navigator.getFlag() != 0) {
      result = navigator.getCurrent();
    } else {
      result = null;
    }

    return result;
  }

  public final void saveFocus() {
    // Flag 2 stores focus with its index into the saved fields, and flag 3 stores it into the last
    // fields; other flags store nothing.
    switch (navigator.getFlag()) {
      case 2 :
        savedIndex = navigator.getIndex();
        savedGroup = focusGroup;
        savedItem = focusItem;
        break;

      case 3 :
        lastGroup = focusGroup;
        lastItem = focusItem;
        break;
    }

  }

  public void refreshFocus() {
    if (navigator != null) {
      boolean selected = false;
      Tagged focus = getFocusedItem();
      if (focus != null) {
        // A new list view is built on every refresh while an entry is focused.
        listView = createListView();
        if ((focus instanceof Placemark) && ((Placemark) focus).isType3()) {
          listView.setOutlineColors(OUTLINE_COLORS);
        }

        selected = true;
      }

      if (!selected) {
        listView = null;
        focusItem = null;
        focusGroup = null;
        // Resetting the tick time keeps the next tickTime from measuring an interval across the
        // unfocused period.
        lastTickTime = 0;
      }

      updateFocusBinding();
    }
  }

  public final boolean tickTime() {
    final Widget widget;
    // The popup is animated when focus is ready; otherwise the list view is animated in flag 1,
    // and any other state does nothing.
    if (!isFocusReady()) {
      if (navigator != null && navigator.getFlag() == 1
          && this.listView != null) {
        
        widget = listView;
      } else {
        return false;
      }
    } else {
      widget = focusItem;
    }

    if (widget != null) {
      long now = System.currentTimeMillis();
      boolean result;
      if (lastTickTime != 0) {
        result = false;
        // The elapsed milliseconds since the last tick drive the animation; ticks at 1000 and 1040
        // pass 40. The result is true when the widget reports a dirty rectangle.
        int dt = (int) (now - lastTickTime);
        widget.onLayerChanged(dt);
        result |= widget.takeDirtyRect() != null;
      } else {
        result = false;
      }

      lastTickTime = now;
      return result;
    }

    return false;
  }

}
