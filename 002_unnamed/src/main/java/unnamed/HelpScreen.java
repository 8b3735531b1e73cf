/*
 * Builds a help screen from a language-specific help data file and, in terms mode, a terms page
 * with accept and decline items. buildPage creates a fresh layout. It then either parses help
 * bytes already held, or shows a placeholder root page and calls loadHelpData, which reads the
 * stored copy or submits an HTTP job. Fetch results come back through cacheFile, which stores the
 * help bytes and parses them, or inserts the fetched terms content into termsPage. parseHelpData
 * turns the entries into a root page of links plus one page per section, keyed by title in
 * pageMap. handleEvent dispatches on the selected item's text, and a page requested before parsing
 * is opened afterwards through pendingName.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Help screen built from a locale-specific help data file. In terms mode it instead shows a
 * terms page that the user accepts or declines through takePendingResult().
 */
public final class HelpScreen extends AbstractPage implements Saveable, Callback {
    /**
     * Selecting an item with the HOME_PAGE text returns 1; the LEGAL_PAGE item is appended last to
     * the root page and opens the legal notices address through the host.
     */
    private static final String HOME_PAGE = Platform.getString(0);
    private static final String LEGAL_PAGE = Platform.getString(228);
    private final Dialog prefs;
    private final TextFont linkStyle;
    private final TextFont textStyle;
    private final TextFont titleStyle;
    private ScrollableContainer defaultPage;
    private ScrollableContainer currentPage;
    /**
     * True from the moment the help data HTTP job is submitted until cacheFile receives its
     * result; while set, loadHelpData does nothing and reset keeps the bytes.
     */
    public volatile boolean loading = false;
    /**
     * Raw help data bytes; null when nothing is loaded or a fetch returned null, and kept across
     * onHide so the next onShow can parse without fetching.
     */
    private volatile byte[] helpData;
    /**
     * Page of kind 'S'; showPage adds or removes alertItem on it each time it is shown.
     */
    private ScrollableContainer legalPageHolder = null;
    /**
     * Section title to open once parseHelpData has built pageMap; set by navigateTo before parsing
     * and by refresh.
     */
    private String pendingName;
    private boolean pendingReload;
    /**
     * Outcome of the terms page for the caller: TRUE on accept, FALSE on decline or back, null
     * when none is waiting.
     */
    private Boolean pendingResult = null;
    /**
     * Set while the terms request is outstanding; it blocks the accept command and a second
     * request until cacheFile clears it.
     */
    private boolean termsRequested = false;
    private Slider layout;
    private ScrollableContainer termsPage;
    private ScrollableContainer trafficPage;
    private ScrollableContainer transitPage;
    private ScrollableContainer streetViewPage;
    private ScrollableContainer aboutPage;
    private Widget alertItem;
    /**
     * Section title to page, rebuilt on every parse; refresh scans it in reverse to find the title
     * of the current page.
     */
    private Hashtable pageMap;
    private String footerName = null;
    private String helpLinkName = null;
    /**
     * Set when the user opens a section from a list item, so showing the 'S' page then does not
     * add the alert; navigateTo clears it.
     */
    private boolean suppressNotice;
    /**
     * Feature names wrapped in commas, so a lookup of ",NAME," matches whole names only; for
     * example ",A,GPS," matches ",GPS," but not ",PS,".
     */
    private String enabledFeatures;
    public boolean termsMode;

    private static int contentWidth(ScrollableContainer page) {
        return page.getContentWidth();
    }

    /**
     * Used to drop the last placeholder row before terms content or a back link replaces it; an
     * empty page is left unchanged.
     */
    private static void removeLast(ScrollableContainer page) {
        int count = page.getColumnCount();
        if (count > 0) {
            page.removeChildAt(count - 1);
        }
    }

    /**
     * Only the existence of the record is checked, so a stored record of any contents counts as
     * location on.
     */
    public static boolean isMyLocationOff() {
        if (Platform.getInstance().getStorage().readRecord("EnableMyLocation") == null) {
            return true;
        }
        return false;
    }

    /**
     * Denies access only when prefs has no source and the location record is absent.
     */
    private boolean hasLocationAccess() {
        if (!prefs.hasSource() && isMyLocationOff()) {
            return false;
        }
        return true;
    }

    /**
     * Returns false when some widget inside currentPage, other than the page itself, holds focus,
     * and true otherwise, including when nothing is focused; the terms commands use it to choose
     * between ACCEPT and SELECT.
     */
    private boolean hasPendingTransition() {
        Widget focused = currentPage.getIfAttached();
        if (focused != null && focused != currentPage && currentPage.contains(focused)) {
            return false;
        }
        return true;
    }

    /**
     * Appends the platform language, so each language keeps its own cached copy of the help data.
     */
    private static String getDataFileName() {
        return new StringBuffer().append("help12.dat_").append(Platform.getLanguage()).toString();
    }

    private Widget createItem(ScrollableContainer page, String s, TextFont font) {
        // Placed at x 4 and as wide as the page content, with the font's text height; enabled so
        // it can be focused and selected, and returned so callers such as showPage can remove it
        // later.
        Widget item = new TextItem(4, 0, contentWidth(page), LinkButton.getTextHeight(font), 0, font, s, false, TextItem2.DEFAULT_STYLE);
        item.enabled = true;
        page.addChild(item);
        return item;
    }

    private ScrollableContainer createCorePage() {
        ScrollableContainer page = Formatter.createPage(layout);
        ScreenBase.createColoredTextRow(page, Platform.getString(190), titleStyle);
        return page;
    }

    /**
     * Replaces the last row with a text row; cacheFile uses it when a fetch result is null.
     */
    private void addBackLink(ScrollableContainer page) {
        removeLast(page);
        ScreenBase.createColoredTextRow(page, Platform.getString(192), textStyle);
    }

    private void addTermsLink(ScrollableContainer page) {
        ScreenBase.createColoredTextRow(page, Platform.getString(498), textStyle);
    }

    private void addHomeLink(ScrollableContainer page) {
        createItem(page, HOME_PAGE, textStyle);
    }

    public final void paint(GraphicsContext g) {
        layout.paint(g, 0, 0);
    }

    /**
     * The flag is ignored; the result comes only from the layout's timing check.
     */
    public final boolean canHandle(boolean flag) {
        return recordElapsed(layout);
    }

    public final void enterTermsMode() {
        termsMode = true;
    }

    /**
     * Drops every reference to the built pages and the layout; helpData and loading survive, so
     * the next onShow rebuilds from the held bytes.
     */
    public final synchronized void onHide() {
        pageMap = null;
        termsPage = null;
        currentPage = null;
        defaultPage = null;
        layout = null;
    }

    /**
     * Reads and clears the result, so each terms decision is delivered once.
     */
    public final Boolean takePendingResult() {
        Boolean result = this.pendingResult;
        this.pendingResult = null;
        return result;
    }

    /**
     * The label follows the current location state; handleEvent recomputes it when comparing, so
     * it matches the toggle item that parseHelpData created while that state is unchanged.
     */
    private static String getGpsLabel() {
        if (!isMyLocationOff()) {
            return Platform.getString(88);
        } else {
            return Platform.getString(65);
        }
    }

    /**
     * While a fetch is in flight the data is not cleared, since cacheFile will overwrite it
     * anyway.
     */
    public final synchronized void reset() {
        if (!loading) {
            helpData = null;
        }
    }

    public final synchronized void onShow() {
        buildPage();
        String s;
        // The log tag tells whether the help data fetch was still in progress when the screen was
        // shown.
        if (!loading) {
            s = "a";
        } else {
            s = "i";
        }
        Log.write((short) 6, s);
    }

    public final int handleInput(InputEvent event) {
        // A hit code of -3 is handled as a selection by passing CharRange.forIndex(7) to
        // handleEvent; any other result returns 3.
        switch (layout.hitTestEvent(event)) {
            case -3:
                return handleEvent(CharRange.forIndex(7));
            default:
                return 3;
        }
    }

    /**
     * Outside terms mode the root page offers OK while no help data is held, and otherwise SELECT
     * on non-touch devices; other pages offer SELECT only when an inner item is focused on a
     * non-touch device. In terms mode nothing is offered while the terms fetch is pending;
     * otherwise ACCEPT when no inner item has focus, or SELECT on non-touch devices.
     */
    public final Command2 getLeftCommand() {
        if (!termsMode) {
            if (currentPage != defaultPage) {
                if (!hasPendingTransition() && !Platform.isTouchScreen()) {
                    return Settings.SELECT;
                }
            } else {
                if (helpData == null) {
                    return Settings.OK;
                }
                if (!Platform.isTouchScreen()) {
                    return Settings.SELECT;
                }
            }
        } else {
            if (!termsRequested) {
                if (hasPendingTransition()) {
                    return Settings.ACCEPT;
                }
                if (!Platform.isTouchScreen()) {
                    return Settings.SELECT;
                }
            }
        }
        return null;
    }

    /**
     * DECLINE on the terms page in terms mode, BACK on the root page and CANCEL on any other page.
     */
    public final Command2 getRightCommand() {
        if (termsMode && currentPage == termsPage) {
            return Settings.DECLINE;
        } else if (currentPage == defaultPage) {
            return Settings.BACK;
        } else {
            return Settings.CANCEL;
        }
    }

    /**
     * Fetches terms only while the terms page is shown, still holds fewer than 3 items (not yet
     * filled) and no request is pending. cacheFile resets termsRequested.
     */
    private void requestTerms() {
        if (currentPage == termsPage && termsPage.getColumnCount() < 3 && !termsRequested) {
            termsRequested = true;
            ViewHost.getHost().submit(new HttpJob("http://www.google.com/gmm/terms.html?ver=3", this));
            // In terms mode the help data is loaded as well, so section pages exist once the terms
            // are accepted.
            if (termsMode) {
                loadHelpData();
            }
        }
    }

    private void loadHelpData() {
        // The stored copy is tried first, and the network only on a miss; a stored copy is parsed
        // at once, while a fetched one is parsed in cacheFile.
        if (!loading) {
            helpData = Platform.getInstance().getStorage().readFile(getDataFileName());
            if (helpData == null) {
                loading = true;
                ViewHost.getHost().submit(new HttpJob("help12.dat", this));
            } else {
                parseHelpData();
            }
        }
    }

    private synchronized void buildPage() {
        // Each build makes a new layout, so pages from earlier builds are no longer shown;
        // pendingReload is cleared here and restored by refresh.
        layout = Formatter.createBox(false, false);
        pendingReload = false;
        if (!termsMode) {
            if (helpData != null) {
                parseHelpData();
            } else {
                // Placeholder root page with a home link and a terms row; if loadHelpData finds a
                // stored copy, parseHelpData replaces it straight away.
                defaultPage = createCorePage();
                addHomeLink(defaultPage);
                addTermsLink(defaultPage);
                showPage(defaultPage);
                loadHelpData();
            }
        } else {
            // The terms page starts with two rows, a heading and one more row, so requestTerms
            // sees fewer than 3 children and fetches.
            termsPage = Formatter.createPage(layout);
            ScreenBase.createColoredTextRow(termsPage, Platform.getString(438), linkStyle);
            addTermsLink(termsPage);
            showPage(termsPage);
            requestTerms();
        }
    }

    public final void refresh() {
        // pendingReload is saved because buildPage clears it and navigateTo overwrites it during
        // the rebuild.
        boolean reload = this.pendingReload;
        int index = -1;
        search:
        if (defaultPage != null) {
            // The focus index is taken from the old root page and applied to the new one after
            // buildPage, so focus stays at the same position.
            index = defaultPage.indexOf(defaultPage.getSelected());
            if (pageMap != null) {
                Enumeration enumeration = pageMap.keys();
                String key;
                // Finds the title whose page is the current page and keeps it in pendingName so
                // the rebuild reopens that page; if no entry matches, pendingName is left as it
                // was.
                do {
                    if (!enumeration.hasMoreElements()) {
                        break search;
                    }
                    key = (String)enumeration.nextElement();
                } while (pageMap.get(key) != this.currentPage);
                pendingName = key;
            }
        }
        buildPage();
        this.pendingReload = reload;
        requestTerms();
        if (index != -1) {
            defaultPage.scrollToAndFocus(defaultPage.getChild(index));
        }
    }

    /**
     * Before the data is parsed into pages (again, after onHide), the name is kept in pendingName
     * and applied at the end of parseHelpData.
     */
    public final synchronized void navigateTo(String name, boolean reload) {
        suppressNotice = false;
        // Logs every request, even one that is only deferred until parsing.
        Log.logEvent((short) 6, "", name);
        pendingReload = reload;
        // A title missing from pageMap is ignored.
        if (helpData != null && pageMap != null) {
            ScrollableContainer page = (ScrollableContainer)pageMap.get(name);
            if (page != null) {
                showPage(page);
            }
        } else {
            pendingName = name;
        }
    }

    public HelpScreen(NavigationController navigator, String s, Dialog prefs) {
        super(navigator, null);
        this.prefs = prefs;
        // A null feature list is treated like an empty one before the commas are added.
        if (s == null) {
            s = "";
        }
        enabledFeatures = new StringBuffer().append(",").append(s).append(",").toString();
        // Registers the screen for saving through the Saveable interface.
        Serializer.register(this);
        titleStyle = StyleFactory.createHeaderStyle();
        linkStyle = StyleFactory.createDefaultStyle();
        textStyle = StyleFactory.createPlainStyle(false);
    }

    private void showPage(ScrollableContainer page) {
        // For the 'S' page an alert item is added when Route reports a disabled state and the
        // notice is not suppressed, with Route's default string on a second line when it is not
        // empty; otherwise the earlier alert item is removed.
        if (legalPageHolder == page) {
            if (Route.hasDisabledState() && !suppressNotice) {
                String s = Platform.getString(320);
                String detail = Route.defaultString();
                if (!Strings.isEmpty(detail)) {
                    s = new StringBuffer().append(s).append("\n").append(detail).toString();
                }
                alertItem = createItem(legalPageHolder, s, textStyle);
            } else {
                legalPageHolder.removeChild(alertItem);
            }
        }
        currentPage = page;
        layout.setContent(currentPage);
    }

    public final synchronized int handleEvent(CharRange event) {
        // Codes 8 and 5 skip selection and go to the back handling at the end of the method.
        if (event.lastCode != 8 && event.lastCode != 5) {
            // Selection code 6 on the terms page with no inner item focused accepts the terms,
            // unless the terms fetch is still pending.
            if (termsMode && event.index == 6 && hasPendingTransition()) {
                if (!termsRequested) {
                    pendingResult = new Boolean(true);
                    termsMode = false;
                    return 1;
                }
            } else {
                // The street view, traffic, transit and about pages pass the key to the page and
                // then return fixed codes 6, 7, 8 and 10, whatever the page did with it.
                if (currentPage == streetViewPage) {
                    currentPage.getKeyAction(event);
                    return 6;
                } else if (currentPage == trafficPage) {
                    currentPage.getKeyAction(event);
                    return 7;
                } else if (currentPage == transitPage) {
                    currentPage.getKeyAction(event);
                    return 8;
                } else if (currentPage == aboutPage) {
                    currentPage.getKeyAction(event);
                    return 10;
                } else {
                    switch (currentPage.getKeyAction(event)) {
                        case -3:
                            // An activated item is identified by its text, since the list items
                            // carry no other id.
                            String s = ((TextItem)currentPage.getIfAttached()).getText();
                            Widget selectedItem = ScreenBase.getFocusedView(currentPage);
                            if (s.equals(HOME_PAGE)) {
                                return 1;
                            } else {
                                Log.logEvent((short) 6, "", s);
                                // The accept and decline labels match the two items that cacheFile
                                // adds in terms mode; decline leaves termsMode set.
                                if (termsMode && s.equals(Platform.getString(1))) {
                                    pendingResult = new Boolean(true);
                                    termsMode = false;
                                    return 1;
                                } else if (termsMode && s.equals(Platform.getString(50))) {
                                    pendingResult = new Boolean(false);
                                    return 1;
                                } else if (s.equals(footerName) && currentPage != defaultPage) {
                                    return 16;
                                } else if (s.equals(getGpsLabel())) {
                                    // Writes a one-byte record when location is off and null when
                                    // it is on, then checks the state again to log the new setting
                                    // as "i" or "o"; returns 13.
                                    StorageAccess storage = Platform.getInstance().getStorage();
                                    storage.writeFile("EnableMyLocation", isMyLocationOff() ? new byte[] {1} : null);
                                    String state;
                                    if (isMyLocationOff()) {
                                        state = "i";
                                    } else {
                                        state = "o";
                                    }
                                    Log.write((short) 50, state);
                                    storage.close();
                                    return 13;
                                } else if (s.equals(helpLinkName)) {
                                    // Without a host nothing is opened and the method still
                                    // returns 3.
                                    if (host != null) {
                                        host.searchSuggest("http://www.google.com/gmm/privacy.html");
                                        return 3;
                                    }
                                } else {
                                    if (s.equals(LEGAL_PAGE)) {
                                        if (host != null) {
                                            host.searchSuggest("http://m.google.com/legalnotices");
                                        }
                                    } else {
                                        // Any other text is taken as a section title; an unknown
                                        // title throws. Opening a section sets suppressNotice so
                                        // the 'S' page does not add its alert, while selecting the
                                        // alert item itself returns 15.
                                        if (alertItem != selectedItem) {
                                            suppressNotice = true;
                                            ScrollableContainer target = (ScrollableContainer)pageMap.get(s);
                                            if (target == null) {
                                                throw new RuntimeException(new StringBuffer().append("Unknown page: ").append(s).toString());
                                            }
                                            showPage(target);
                                            requestTerms();
                                        } else {
                                            return 15;
                                        }
                                    }
                                }
                                return 3;
                            }
                        default:
                    }
                }
            }
            return 3;
        }
        // Back handling: focus returns to the first row. Outside terms mode a section page goes
        // back to the root page and returns 3, unless pendingReload is set; the root page returns
        // 2. In terms mode back counts as a decline.
        currentPage.scrollToAndFocus(currentPage.getChild(0));
        if (!termsMode) {
            if (currentPage != defaultPage && !pendingReload) {
                showPage(defaultPage);
                return 3;
            }
            return 2;
        }
        pendingResult = new Boolean(false);
        return 1;
    }

    public final void cacheFile(String s, byte[] data) {
        // Help data is recognized by the text after the first "/", so a plain "help12.dat" with no
        // slash still matches because indexOf gives -1 and substring(0) is the whole string; terms
        // are recognized only by the full request string.
        if (!"help12.dat".equals(s.substring(s.indexOf("/") + 1))) {
            if ("http://www.google.com/gmm/terms.html?ver=3".equals(s)) {
                ScrollableContainer page = termsPage;
                // Content is only inserted while the screen is active; a null result turns the
                // last row into a back link, and otherwise the fetched bytes are read as UTF-8
                // into a Page that replaces the last row.
                if (active && page != null) {
                    if (data == null) {
                        addBackLink(page);
                    } else {
                        try {
                            Page termsContent = new Page(contentWidth(page), null, "http://www.google.com/gmm/terms.html?ver=3", page, false);
                            termsContent.read(new ByteArrayInputStream(data), "UTF-8");
                            removeLast(page);
                            page.addChild(termsContent);
                        } catch (IOException e) {
                            Log.error("UI-Help2", e);
                        }
                    }
                }
                if (termsPage != null) {
                    ScrollableContainer termsTarget = termsPage;
                    // With heading, content, decline and accept as children 0 to 3, scrolling to
                    // index 2 brings the decline and accept items into view.
                    if (termsMode) {
                        createItem(termsTarget, Platform.getString(50), textStyle);
                        createItem(termsTarget, Platform.getString(1), textStyle);
                        termsTarget.scrollToIndex(2);
                    }
                }
                termsRequested = false;
                Log.logEvent((short) 6, "l", "t1");
            }
        } else {
            // The result is kept and written to storage even when it is null; it is parsed only
            // while the screen is active and no terms page exists.
            helpData = data;
            Platform.getInstance().getStorage().updateRecord(helpData, getDataFileName());
            if (active && termsPage == null) {
                if (data == null) {
                    addBackLink(defaultPage);
                } else {
                    parseHelpData();
                }
            }
            // Cleared after parsing, so reset cannot drop the data mid-parse.
            loading = false;
            Log.logEvent((short) 6, "l", "h");
        }
    }

    // The help data is a list of (kind, text) entries; '?' and '!' entries make the
    // following entry depend on whether a feature is in enabledFeatures.
    private void parseHelpData() {
        if (active) {
            // When state is 1 the next entry is skipped; a '?' or '!' entry sets it.
            int state = 0;
            ScrollableContainer legalPage = null;
            // Becomes 1 when a skipped entry was a section header; after that, plain entries are
            // dropped until the next header, so a hidden section hides its body as well.
            int hasContent = 0;
            ScrollableContainer footerPage = null;
            byte[] g = helpData;
            ScrollableContainer rootPage = createCorePage();
            pageMap = new Hashtable();
            DataInput input = new DataInputStream(new ByteArrayInputStream(g));
            // Location access adds GPS to the feature list, so entries that depend on GPS are
            // included.
            if (hasLocationAccess() && enabledFeatures.indexOf("GPS") == -1) {
                enabledFeatures = new StringBuffer().append(enabledFeatures).append(",GPS,").toString();
            }
            try {
                int needSpace = 0;
                ScrollableContainer currentTarget = rootPage;
                // Layout: an unsigned short count, then for each entry a char kind and a modified
                // UTF-8 string as read by DataInput.
                int count = input.readUnsignedShort();
                for (int index = 0; index < count; index++) {
                    char kind = input.readChar();
                    String s = input.readUTF();
                    int isSpecial;
                    // Kinds in "HELZptS" are section headers: each starts a new page keyed by its
                    // text and adds a link to it on the root page.
                    if ("HELZptS".indexOf(kind) < 0) {
                        isSpecial = 0;
                    } else {
                        isSpecial = 1;
                    }
                    if (state == 0) {
                        if (kind != '?' && kind != '!') {
                            if (hasContent == 0 || isSpecial != 0) {
                                hasContent = 0;
                                if (isSpecial != 0) {
                                    // The home link is added to the root page just before the
                                    // first section link.
                                    if (currentTarget == rootPage) {
                                        addHomeLink(rootPage);
                                    }
                                    currentTarget = Formatter.createPage(layout);
                                    pageMap.put(s, currentTarget);
                                    createItem(rootPage, s, textStyle);
                                    label:
                                    {
                                        // E marks the footer page, L the legal page that gets the
                                        // location toggle, S the page that shows the alert, and p
                                        // the help link title. t becomes termsPage outside terms
                                        // mode; Z marks street view. Other headers are matched by
                                        // title against three platform strings to pick the
                                        // traffic, transit and about pages.
                                        if (kind != 'E') {
                                            if (kind != 'L') {
                                                if (kind != 'S') {
                                                    if (kind != 'p') {
                                                        if (kind == 't' && !termsMode) {
                                                            termsPage = currentTarget;
                                                        } else {
                                                            if (kind == 'Z') {
                                                                streetViewPage = currentTarget;
                                                            } else {
                                                                if (!s.equals(Platform.getString(196))) {
                                                                    if (!s.equals(Platform.getString(341))) {
                                                                        if (s.equals(Platform.getString(103))) {
                                                                            aboutPage = currentTarget;
                                                                        }
                                                                    } else {
                                                                        transitPage = currentTarget;
                                                                    }
                                                                } else {
                                                                    trafficPage = currentTarget;
                                                                }
                                                            }
                                                            break label;
                                                        }
                                                    } else {
                                                        helpLinkName = s;
                                                        break label;
                                                    }
                                                } else {
                                                    legalPageHolder = currentTarget;
                                                    break label;
                                                }
                                            } else {
                                                legalPage = currentTarget;
                                                break label;
                                            }
                                        } else {
                                            footerPage = currentTarget;
                                            footerName = s;
                                            break label;
                                        }
                                    }
                                }
                                // A 'P' entry that follows a plain row gets a blank spacer row
                                // first, and 'I' entries are indented by five spaces; needSpace is
                                // 0 after a header, so no spacer follows a heading.
                                if (kind == 'P' && needSpace != 0) {
                                    ScreenBase.createColoredTextRow(currentTarget, " ", textStyle);
                                } else {
                                    if (kind == 'I') {
                                        s = new StringBuffer().append("     ").append(s).toString();
                                    }
                                }
                                TextFont style;
                                if (isSpecial != 0) {
                                    style = linkStyle;
                                } else {
                                    style = textStyle;
                                }
                                ScreenBase.createColoredTextRow(currentTarget, s, style);
                                if (isSpecial != 0) {
                                    needSpace = 0;
                                } else {
                                    needSpace = 1;
                                }
                            }
                        } else {
                            int inList;
                            // The next entry is kept when state is 0: '?' keeps it only when the
                            // feature is enabled (1^1=0), and '!' keeps it only when the feature
                            // is not enabled (0^0=0).
                            if (enabledFeatures.indexOf(new StringBuffer().append(',').append(s).append(',').toString()) < 0) {
                                inList = 0;
                            } else {
                                inList = 1;
                            }
                            int isQuestion;
                            if (kind == '?') {
                                isQuestion = 1;
                            } else {
                                isQuestion = 0;
                            }
                            state = inList ^ isQuestion;
                        }
                    } else {
                        // The skipped entry is dropped, but a skipped header is remembered so its
                        // body is dropped too.
                        hasContent |= isSpecial;
                        state = 0;
                    }
                }
                createItem(rootPage, LEGAL_PAGE, textStyle);
                // The footer page gets a spacer and an item carrying its own title, which
                // handleEvent turns into result 16.
                if (footerPage != null) {
                    ScreenBase.createColoredTextRow(footerPage, " ", textStyle);
                    createItem(footerPage, footerName, textStyle);
                }
                if (legalPage != null && hasLocationAccess()) {
                    ScreenBase.createColoredTextRow(legalPage, " ", textStyle);
                    createItem(legalPage, getGpsLabel(), textStyle);
                }
            } catch (IOException e) {
                Log.error("UI-Help1", e);
            }
            defaultPage = rootPage;
            // Outside terms mode with no pending title the root page is shown; a pending title is
            // opened and then cleared, and in terms mode with none pending the terms page stays on
            // screen.
            if (pendingName == null) {
                if (!termsMode) {
                    showPage(rootPage);
                    return;
                }
            } else {
                navigateTo(pendingName, pendingReload);
                pendingName = null;
            }
        }
    }
}
