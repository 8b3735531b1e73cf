/*
 * Combines several roles, each set up by its own constructor: a scrolling text label, a MIDP
 * TextBox editor, an update-reply and alert handler, a hub that chooses and paints one of four
 * screens, a location hub that ranks HttpJob sources and passes their events to listeners, a font
 * wrapper, and a painter for the "est/L" marker glyphs. Each role's methods need the fields that
 * its constructor sets. Some fields serve more than one role: editStartTime, maxLength and
 * textWidth mean different things in the label, editor and location code.
 */
package unnamed;

import com.google.googlenav.GoogleNav;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public final class Dialog implements LoadListener, ContentHolder, ActionListener, TextFont, Persistent, GlyphProvider, CommandListener, Runnable {
	/**
	 * The font the label draws with; the wrapper methods also delegate to it after passing text
	 * through Bounds.convert.
	 */
	private TextFont font;
	private int textColor;
	/**
	 * In the label, the clip width in pixels. In the editor, the character limit, where -1 means
	 * 100. In onPageLoaded(LatLng, Dialog), a count of checks made near the reference location.
	 */
	private int maxLength;
	/**
	 * In the label, the pixel width of one copy of the text plus its seven-space gap. In the
	 * editor, the constraints value last given to setConstraints.
	 */
	private int textWidth;
	/**
	 * The number of milliseconds one full scroll takes: 125 ms for each character of the text plus
	 * the seven padding spaces.
	 */
	private int cycleLength;

	/**
	 * The application's commands, reported to resultHandler and offered in alerts; the editor
	 * receives them from its caller, and the update handler creates them.
	 */
	private Command2 okCommand;
	private Command2 cancelCommand;

	/** MIDPの普通の機能としての Command */
	private Command positiveCommand;
	/** MIDPの普通の機能としての Command */
	private Command negativeCommand;
	/**
	 * Built lazily by show, and set back to null by setConstraints when the constraints differ, so
	 * the next show rebuilds it.
	 */
	private TextBox textBox;
	
	/** {@link TextBox}を表示する前の画面。 */
	private Displayable previousScreen;

	private ActionListener resultHandler;

	private String text;

	/**
	 * In the location hub, this holds LoadListeners. In the Dialog(int) role, it holds target
	 * names, paired by index with the fonts in listenerTargets.
	 */
	private Vector listeners;
	private Vector listenerTargets;

	/**
	 * In the editor, when the box was last shown. In the label, when scrolling starts (0 until the
	 * first paint). In the location listener, when the last pause began.
	 */
	private long editStartTime;

	static {
		new Object();
	}

	/**
	 * For a 9-character text, cycleLength is 125 * (9 + 7) = 2000 ms. The text therefore moves by
	 * one copy plus its gap each 2 seconds.
	 */
	public Dialog(TextFont font, String str, int clipWidth, int color) {
		this.font = font;
		textColor = color;
		text = str;
		maxLength = clipWidth;
		cycleLength = (1000 / 8) * (str.length() + "       ".length());
		textWidth = font.stringWidth(str) + font.stringWidth("       ");
	}
	

	/**
	 * -1 stands for no limit and is turned into 100 characters.
	 */
	private int getEffectiveMaxLength() {
		return maxLength != -1 ? maxLength : 100;
	}

	private int getTextFlags() {
		// textWidth also holds the value given to setConstraints; bit 0x01000000 is cleared
		// before it goes to the TextBox as constraints.
		return textWidth & 0xfeffffff;
	}

	/**
	 * The previous screen is recorded only when the box is not already current, so the box never
	 * becomes its own return screen. The time stamp starts the 1-second guard in commandAction.
	 */
	public void show() {
		if(true) {
			final Displayable current = display.getCurrent();
			if (current != textBox) {
				previousScreen = current;
			}
			
			editStartTime = System.currentTimeMillis();
			// 最初だけ生成する
			if (textBox == null) {
				// setConstraints drops the box when the constraints change, so the next call
				// rebuilds it with the new flags.
				textBox = new TextBox(
						title,
						text,  // text文字列の初期値 
						getEffectiveMaxLength(), // 表示するテキストの最大文字数 
						getTextFlags()  // 制限と属性を表す整数値の和 
				);
				
				textBox.addCommand(positiveCommand);
				textBox.addCommand(negativeCommand);
				textBox.setCommandListener(this);
			}
			
			display.setCurrent(textBox);
		}
	}

	/**
	 * On the positive command, takes the edited text, cleaned and with paragraph separators
	 * (U+2029) turned into newlines. On any other command, puts the old text back so the next show
	 * starts from it. Either way it returns to the previous screen and reports to resultHandler.
	 */
	public void commandAction(Command command, Displayable displayable) {
		// 表示直後（1秒以内）のコマンドは無視する
		if (System.currentTimeMillis() > editStartTime + 1000) {
			if (command == positiveCommand) {
				text = Strings.clean(textBox.getString());
				text = text.replace('\u2029', '\n');
			} else {
				textBox.setString(text);
			}
			display.setCurrent(previousScreen);
			ActionListener handler = resultHandler;
			Command2 result;
			// Only the negative command maps to cancelCommand; every other command is reported as
			// okCommand.
			if (command != negativeCommand) {
				result = okCommand;
			} else {
				result = cancelCommand;
			}
			handler.handleEvent(result, this);
		}
	}

	/**
	 * Handles the commands of the alerts raised by read. OK opens the title string in the
	 * navigator and exits. Cancel proceeds with the app. Any other command exits. When opening
	 * throws IOException, an error alert is shown with this object as listener, so its commands
	 * come back here.
	 */
	public void handleEvent(Command2 command, Object obj) {
		if (!command.equals(okCommand)) {
			if (command.equals(cancelCommand)) {
				router.proceed();
				return;
			}
			router.exit();
			return;
		}
		
		try  {
			navigator.openUrl(title);
			Thread.yield();
			router.exit();
		} catch (IOException ioexception) {
			router.alerts.show(Platform.getLabel(8), Platform.getString(489), true, null, this);
		}
	}

	public void onStateChanged(int i, Dialog locationProvider) {
	}

	/**
	 * Refreshes the cell, directions, offline and query-editor screens in that order.
	 */
	public void onPageLoaded(int i, int j) {
		cellSource.refresh();
		gpsSource.refresh();
		offlineSource.refresh();
		pendingQuery.refresh();
	}

	/**
	 * Shows the route on the cell screen, then picks the follow-up step. When the route is not
	 * status three and has one entry that result can select, that entry is selected. A non-empty
	 * route that is not status six goes to the query editor if it has a language and is not yet
	 * handled; otherwise it is shown again on the cell screen. Empty or status-six routes get
	 * nothing more. Status three always goes to the query editor.
	 */
	public void handleResult(Route route, RouteResult result) {
		cellSource.showRoute(route);
		
		if(!route.isStatusThree()) {
			
			if(route.getSize() == 1 && result.canSelect()) {
				result.select((Placemark) route.getEntry(0));
			}
			else if ((route.getSize() > 0 || route.isStatusSix()) && !route.isStatusSix()) {
				if(route.hasLanguage() && !route.handled) {
					requestWithTimeout(route, 0);
				}
				else {
					requestCell(route, true);
				}
			}
		} 
		
		else {
			requestWithTimeout(route, 0);
		}

		// A lone entry of type 10 is also remembered in locationMemory. result.finish() runs on
		// every path.
		if(route.getSize() == 1 && route.getEntry(0).getType() == 10) {
			savePropertyRecord((Placemark) route.getEntry(0));
		}
		result.finish();
		return;
	}

	/**
	 * Mode 1 shows the source set as results. Mode 0 shows the editor's route and then searches or
	 * recentres. Other modes do nothing.
	 */
	public void handleQuery(AppController controller) {
		switch(pendingQuery.mode) {
		default:
			break;
			
		case 1:
			controller.showResults(pendingQuery.sourceSet, true);
			break;
			
		case 0:
			Route route = pendingQuery.getRoute();
			// The shown route takes its request from the editor's route before it is displayed.
			route.request = pendingQuery.getRoute().request;
			
			cellSource.showRoute(route);
			
			int requestType = route.requestType;
			String query = null;
			if(!route.isStatusThree()) {
				if(route.hasLanguage()) {
					query = pendingQuery.getSelectedName();
					cellSource.deactivate();
					controller.search(query, requestType, 5, -1, route.request, "o");
				}
			} else {
				// With no label, the entry selected in the editor is shown alone on the cell
				// screen, centred on its geometry, and remembered. With a label, that label is
				// searched instead.
				if(Strings.isEmpty(route.label)) {
					query = pendingQuery.getSelectedName();
					Placemark placemark = (Placemark)route.getEntry(pendingQuery.getRoute().selectedIndex);
					requestCell(new Route(new Placemark[] { placemark }, route.request.withCenter(placemark.getGeometry()), route.width, route.height), true);
					savePropertyRecord(placemark);
				} else {
					query = pendingQuery.getLabel();
					controller.search(query, requestType, 4, -1, route.request, "o");
				}
			} 
			
			// Replaces the route's previous query (its version string) with the new query in
			// queryMemory.
			String oldQuery = route.version;
			RecentSearches recentQueries = RecentSearches.getOrCreate("queryMemory");
			recentQueries.removeQuery(oldQuery);
			recentQueries.addQuery(query);
			break;
		}
	}

	public DirectionsPanel gpsSource;
	public OfflineSource offlineSource;

	/**
	 * Uses a fixed priority: cell, then directions, then query editor, then offline. The first
	 * visible screen wins, and the result is null when none is visible. The offline screen is only
	 * reached when the other three are hidden, and it must exist by then.
	 */
	public ScreenBase chooseSource() {
		return cellSource.isVisible() ? cellSource : (gpsSource.isVisible() ? gpsSource : (pendingQuery.isVisible() ? pendingQuery : (offlineSource.isVisible() ? offlineSource : null)));
	}

	/** 指定されたもの以外の画面を無効にする */
	public void deactivateOthers(ScreenBase active) {
		// Passing null deactivates all four screens. offlineSource must already be set by
		// initOfflineSource.
		if (offlineSource != active) {
			offlineSource.deactivate();
		}
		if (cellSource != active) {
			cellSource.deactivate();
		}
		if (gpsSource != active) {
			gpsSource.deactivate();
		}
		if (pendingQuery != active) {
			pendingQuery.deactivate();
		}
	}

	/**
	 * Paints the background, then any visible offline content, then the chosen screen's content,
	 * so the chosen screen ends up on top. Nothing is painted when no screen is visible.
	 */
	public void paint(GraphicsContext gc) {
		ScreenBase screenbase = chooseSource();
		if (screenbase != null) {
			screenbase.paintBackground(gc);

			// Offline content is painted under the chosen screen's own content whenever another
			// screen is chosen and offlineSource shows something.
			if (screenbase != offlineSource && offlineSource != null && offlineSource.isVisible()) {
				offlineSource.paintContent(gc);
			}

			screenbase.paintContent(gc);
		}
	}

	public void paintOverlay(GraphicsContext gc) {
		ScreenBase screenbase = chooseSource();
		if (screenbase != null) {
			screenbase.paintOverlay(gc);
		}
	}

	/**
	 * True whenever the offline screen is not the chosen one, including when no screen is visible
	 * at all.
	 */
	public boolean isUsingFallback() {
		return chooseSource() != offlineSource;
	}

	public static boolean isOfflineEnabled() {
		return hasLocalOverride();
	}

	public static boolean hasLocalOverride() {
		// Only checks whether the app property "local" is set; its value does not matter.
		return Platform.getAppProperty("local") != null;
	}
	
	public boolean isKeySupported(short word) {
		return cellSource.handlesKey(word);
	}
	
	/**
	 * Keeps an existing box in step with the text. Without a box, show picks up the text when it
	 * builds one.
	 */
	public void setText(String s) {
		text = s;
		if (textBox != null) {
			textBox.setString(text);
		}
	}

	/**
	 * Gives the box its own MIDP commands of types OK (4) and BACK (3), keeping the labels and
	 * priorities of the application commands. The limit starts at 100 characters.
	 */
	public Dialog(Display display, ActionListener listener, String title, Command2 okCommand, Command2 cancelCommand) {
		text = "";
		this.display = display;
		resultHandler = listener;
		this.title = title;
		this.okCommand = okCommand;
		this.cancelCommand = cancelCommand;
		maxLength = 100;
		positiveCommand = new Command(okCommand.label, 4, okCommand.priority);
		negativeCommand = new Command(cancelCommand.label, 3, cancelCommand.priority);
	}
	private Display display;
	
	/**
	 * The first unsigned byte picks the form of the reply. 0 means nothing to show. 3 carries an
	 * alert title, text and flag. Any other value carries version, info and title strings, and 2
	 * also carries a deadline as a millisecond timestamp read first. Every path returns true, and
	 * read errors are rethrown unchecked.
	 */
	public boolean read(DataInput datainput) {
		try {
			int kind;
			Date date = null;
			kind = datainput.readUnsignedByte();
			
			if (kind == 2) {
				long l = datainput.readLong();
				date = new Date(l);
			}
			
			if (kind != 3) {
				if (kind == 0) {
					return true;
				}
				else {
					String newVersion = datainput.readUTF();
					boolean pastDeadline = false;
					String info = datainput.readUTF();
					title = datainput.readUTF();
					String deadlineText;
					
					deadlineText = Platform.getString(490);
					if (kind == 2) {
						deadlineText = Strings.format(Platform.getString(491), date.toString());
						// Once the deadline has passed, cancel is left out of the commands, and
						// pastDeadline is also passed to alerts.show as its third argument.
						pastDeadline = (new Date().getTime() >= date.getTime());
					}
				
					Command2[] commands = null;
					if (title != null) {
						if (!pastDeadline) {
							commands = (new Command2[] {
								okCommand, cancelCommand
							});
						} else {
							commands = (new Command2[] {
								okCommand
							});
						}
					}
				
					String actionText = Platform.getString(487);
					if (title != null) {
						actionText = Strings.format(Platform.getString(492), Platform.getString(493));
					}
					
					// Template 486 is filled with the deadline text, the running version, the new
					// version, the info text and the action text, in that order.
					String message = Strings.format(Platform.getString(486), new String[] { deadlineText, Platform.getConfig().getVersionString(),
							newVersion, info, actionText });
					router.alerts.show(Platform.getLabel(13), message, pastDeadline, commands,
							this);
					return true;
				}
			}
			
			String alertTitle = datainput.readUTF();
			String alertText = datainput.readUTF();
			Command2[] alertCommands;
			// A false flag gives a cancel-only alert; a true flag passes null commands. Empty
			// alert text shows nothing.
			if (!datainput.readBoolean()) {
				alertCommands = (new Command2[] {
					cancelCommand
				});
			} else {
				alertCommands = null;
			}
			if (alertText.length() > 0) {
				router.alerts.show(alertTitle, alertText, true, alertCommands, this);
				return true;
			}
			return true;
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}
	
	public void write(DataOutput dataoutput) {
		try {
			// Sends the client id, then the running version string.
			dataoutput.writeUTF(navigator.getClientId());
			dataoutput.writeUTF(Platform.getConfig().getVersionString());
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	private static void savePropertyRecord(Placemark placemark) {
		// Touches the placemark's route options in the locationMemory MRU list, creating the list
		// if needed.
		MruList.getOrCreate("locationMemory").touch(RouteOptions.fromPlacemark(placemark));
	}
	
	public void addListener(LoadListener listener) {
		// Needs the listeners Vector, which only the location hub and Dialog(int) constructors
		// create.
		listeners.addElement(listener);
	}

	/**
	 * The font-wrapper methods pass text through Bounds.convert before measuring or drawing it
	 * with the wrapped font; the metrics come straight from that font.
	 */
	public int stringWidth(String s) {
		return font.stringWidth(Bounds.convert(s));
	}

	public int charWidth(char c) {
		String s = String.valueOf(c);
		return font.stringWidth(Bounds.convert(s));
	}

	public int getTruncatedWidth(String s, int i, int j) {
		// j is a length, not an end index: ("abcdef", 2, 3) measures "cde".
		return font.stringWidth(Bounds.convert(s.substring(i, i + j)));
	}

	public int getHeight() {
		return font.getHeight();
	}

	public int getBaseline() {
		return font.getBaseline();
	}

	public int getAscent() {
		return font.getAscent();
	}

	public void drawTextLine(GraphicsContext graphicscontext, String s, int i, int j) {
		font.drawTextLine(graphicscontext, Bounds.convert(s), i, j);
	}

	public void drawString(GraphicsContext graphicscontext, String s, int i, int j, int k, int l) {
		// i and j select s.substring(i, i + j), and k and l are the drawing position.
		drawTextLine(graphicscontext, s.substring(i, i + j), k, l);
	}

	public void setStyle(int i) {
		font.setStyle(i);
	}
	
	public boolean hasSource() {
		return bestSource() != null;
	}

	/**
	 * Builds a cell stamp from the CellID, LocAreaCode and IMSI system properties. Without a
	 * numeric CellID it disables stamps and returns a blank record. A missing area code, or an
	 * IMSI shorter than 6 characters, leaves -1 in that field.
	 */
	public StampRecord getContent() {
		int cellId = parseIntOrDefault(System.getProperty("CellID"));
		if(cellId != -1) {
			int mnc = -1;
			int areaCode = parseIntOrDefault(System.getProperty("LocAreaCode"));
			String imsi = System.getProperty("IMSI");
			int mcc = -1;
			
			// The first three IMSI digits are the country code and the next three the network
			// code; "310260..." gives mcc 310 and mnc 260.
			if(imsi != null && imsi.length() >= 6) {
				mnc = parseIntOrDefault(imsi.substring(3, 6));
				mcc = parseIntOrDefault(imsi.substring(0, 3));
			}
			
			return StampRecord.create(null, -1, cellId, areaCode, -1, -1, -1, mcc, mnc, -1);
		}

		StampRecord.disable();
		return StampRecord.blank();
	}

	public static TextFont wrap(TextFont textfont) {
		// The wrapper is used only when the platform language is "ja"; otherwise the font is
		// returned as it is.
		return "ja".equals(Platform.getLanguage()) ? new Dialog(textfont) : textfont;
	}

	/**
	 * null and non-numeric strings both give -1, which getContent treats as missing.
	 */
	private static int parseIntOrDefault(String s) {
		if (s != null) {
			try {
				return Integer.parseInt(s);
			} catch (NumberFormatException numberformatexception) {
			}
		}
		return -1;
	}

	public void startRecording() {
		cellSource.startRecording();
	}

	public void stopRecording() {
		cellSource.stopRecording();
	}

	public int getEventCode() {
		return 4;
	}

	public boolean isPressed() {
		return false;
	}

	public static boolean isSimulated() {
		return false;
	}

	public boolean isEnabled() {
		// The location hub is enabled while it has sources; the other parts have none.
		return sources != null && sources.length > 0;
	}

	public static boolean isTestMode() {
		return false;
	}

	public boolean probeNullArray() {
		// 必ず NullPointerException になる
		int length = ((Object[]) null).length;
		return false;
	}

	/**
	 * このクラスの `int maxLength` のセッター
	 */
	public void setMaxLength(int maxSize) {
		// An existing box is resized only when the value changes, with -1 again meaning 100.
		// Without a box, show uses the new value when it builds one.
		if (textBox != null && maxSize != maxLength) {
			textBox.setMaxSize(maxSize != -1 ? maxSize : 100);
		}
		maxLength = maxSize;
	}
	
	public String getText() {
		return text;
	}

	public final String getKey() {
		// The characters drawGlyph paints: 'e', 's', 't', '/' and 'L'.
		return "est/L";
	}

	public final int getCharWidth(char c) {
		return 11;
	}

	public final int getCharAscent(char c) {
		return 11;
	}

	public final boolean drawGlyph(char c, GraphicsContext graphicscontext, int i, int j) {
		// 'e' is red, 's' green and 't' amber. Each is a black dot of radius 5 with a coloured dot
		// of radius 3 inside, and the previous colour is restored afterwards.
		int savedColor = graphicscontext.getColor();
		
		int markerColor;
		if (c != 'e') {
			if (c != 's') {
				if (c != 't') {
					// 'L' (My location) in the blue of the map's location marker
					markerColor = c == 'L' ? 0x4060ff : -1;
				} else {
					markerColor = 0xffc800;
				}
			} else {
				markerColor = 0x02ff1c;
			}
		} else {
			markerColor = 0xff1e1e;
		}
		
		// Characters outside "est/L" draw nothing and return false.
		if (!hasGlyph(c)) {
			return false;
		}
		
		// Moves to the centre of the 11 x 11 marker cell that getCharWidth and getCharAscent
		// report.
		i += 5;
		j += 5;
		if (c != '/') {
			graphicscontext.setPaintColor(0);
			Formatter.drawDot(graphicscontext, i, j, 5);
			graphicscontext.setPaintColor(markerColor);
			Formatter.drawDot(graphicscontext, i, j, 3);
			graphicscontext.setPaintColor(savedColor);
			return true;
		} else {
			// A 5 x 5 square in 0x9f261a is covered by two black 5 x 3 bars forming a plus, so
			// only its four corner pixels keep that colour.
			graphicscontext.setPaintColor(0x9f261a);
			graphicscontext.fillRect(i - 2, j - 2, 5, 5);
			graphicscontext.setPaintColor(0);
			graphicscontext.fillRect(i - 2, (j - 2) + 1, 5, 3);
			graphicscontext.fillRect((i - 2) + 1, j - 2, 3, 5);
			return true;
		}
	}

	public final boolean hasGlyph(char c) {
		return getKey().indexOf(c) >= 0;
	}

	/**
	 * The first paint after construction or hide sets the start 500 ms ahead, so the text stays
	 * still until then. After that, the offset runs from 0 up to textWidth in each cycle.
	 */
	public void paint(GraphicsContext graphicscontext, int x, int y) {
		long now = System.currentTimeMillis();
		if(editStartTime == 0L) {
			editStartTime = now + 500L;
		}
	
		int elapsed = 0;
		if(now >= editStartTime) {
			elapsed = (int)((now - editStartTime) % (long)cycleLength);
		}

		// Pixel offset in proportion to the elapsed part of the cycle; textWidth 80, cycleLength
		// 1250, elapsed 625 gives 40 px.
		int offset = (textWidth * elapsed) / cycleLength;
		graphicscontext.setPaintColor(textColor);
		int clipX = graphicscontext.getClipX();
		int clipWidth = graphicscontext.getClipWidth();
		// Clips to maxLength pixels from x. The second copy, drawn textWidth further right, fills
		// the gap the first copy leaves. The clip's x and width are restored afterwards.
		graphicscontext.setClip(x, graphicscontext.getClipY(), maxLength,
				graphicscontext.getClipHeight());
		font.drawTextLine(graphicscontext, text, x - offset, y);
		font.drawTextLine(graphicscontext, text, x + textWidth - offset, y);
		graphicscontext.setClip(clipX, graphicscontext.getClipY(), clipWidth, graphicscontext
				.getClipHeight());
	}

	/**
	 * Runs on the listener object, so paused, maxLength, editStartTime and the stored locations
	 * are the listener's own fields, while locationProvider1 is the hub. The distance thresholds
	 * are in distanceTo's units.
	 */
	public void onPageLoaded(LatLng location, Dialog locationProvider1) {
		LatLng point = locationProvider1.getBestLocation();
		long now = System.currentTimeMillis();
		long pausedFor;
		if(editStartTime != 0L) {
			pausedFor = now - editStartTime;
		} else {
			pausedFor = 0L;
		}

		if(!paused) {
			// After more than 10 minutes since the last pause, a fix within 40000 of the reference
			// location raises the counter, and any other fix resets it. A counter below 2 pauses
			// the listener and starts its pause clock.
			if(pausedFor > 600000L) {
				long referenceDistance;
				if(referenceLocation == null) {
					referenceDistance = Long.MAX_VALUE;
				} else {
					referenceDistance = referenceLocation.distanceTo(point);
				}

				if(referenceDistance < 40000L) {
					maxLength++;
				} else {
					maxLength = 0;
				}

				if(maxLength < 2) {
					paused = true;
					editStartTime = now;
				}
			}
		}

		if(!paused) {
			long previousDistance;
			if(previousLocation != null) {
				previousDistance = previousLocation.distanceTo(point);
			} else {
				previousDistance = Long.MAX_VALUE;
			}

			// A fix within 10000 of the last handled one is ignored, and the update time and
			// location are not advanced. Otherwise an update is requested only when the best
			// source is fixed, unforced unless the accuracy is exactly 1000.
			if(previousDistance < 10000L) {
				return;
			}

			HttpJob job = locationProvider1.bestSource();
			if(job != null && job.isExpired()) {
				if(locationProvider1.getAccuracy() != 1000) {
					Formatter.requestUpdate(locationProvider1, false);
				} else {
					Formatter.requestUpdate(locationProvider1);
				}
			}
		} else {
			// While paused, requests at most once every 12 s and only at accuracy 100 or better.
			// After 2 minutes paused, it forces the request, resumes, and takes this fix as the
			// new reference.
			if(now - lastUpdateTime < 12000L) {
				return;
			}

			if(locationProvider1.getAccuracy() > 100) {
				return;
			}

			boolean force = false;
			if(now - editStartTime > 120000L) {
				force = true;
				paused = false;
				referenceLocation = point;
			}
			
			Formatter.requestUpdate(locationProvider1, force);
		}
		lastUpdateTime = now;
		previousLocation = point;
	}

	public LatLng getBestLocation() {
		final HttpJob bestSource = bestSource();
		return bestSource != null ? bestSource.geoLocation : null;
	}

	/** いちばん良い位置情報ソースを選ぶ */
	private HttpJob bestSource() {
		// The first valid source becomes the starting pick. A later source replaces the pick when
		// its retryAfter exceeds the pick's by more than 11000, or when its remainingTime is
		// smaller. Null entries are skipped, and the result is null when no source is valid.
		HttpJob httpjob = null;
		for (int i = 0; i < sources.length; i++) {
			HttpJob candidate = sources[i];
			boolean better = candidate != null && (httpjob == null ? candidate.valid
					: (candidate.retryAfter > httpjob.retryAfter + 11000
					|| candidate.remainingTime() < httpjob.remainingTime()));
			if (better) {
				httpjob = sources[i];
			}
		}
		
		return httpjob;
	}

	/**
	 * When the best source is fixed (isExpired, as isFixed reports), only its forced flag counts;
	 * otherwise any forced source counts. Returns false without a best source.
	 */
	public boolean isActive() {
		HttpJob httpjob = bestSource();
		if (httpjob != null) {
			if (httpjob.isExpired()) {
				return httpjob.forced;
			}
			for (int i = 0; i < sources.length; i++) {
				if (sources[i].forced) {
					return true;
				}
			}

		}
		return false;
	}

	public boolean isFixed() {
		HttpJob httpjob = bestSource();
		return httpjob != null && httpjob.isExpired();
	}

	/**
	 * Follows the same pattern as isActive, using isBold in place of forced.
	 */
	public boolean isTrackingAny() {
		HttpJob httpjob = bestSource();
		if (httpjob != null) {
			if (httpjob.isExpired()) {
				return httpjob.isBold();
			}
			for (int i = 0; i < sources.length; i++) {
				if (sources[i].isBold()) {
					return true;
				}
			}

		}
		return false;
	}

	public int getAccuracy() {
		HttpJob httpjob = bestSource();
		// Without a best source, reports 99999. paintLocation turns this value into the radius of
		// its circle.
		return httpjob == null ? 99999 : httpjob.remainingTime();
	}

	public int getSourceId() {
		HttpJob httpjob = bestSource();
		return httpjob == null ? -1 : httpjob.accuracy;
	}

	public String getSourceName() {
		HttpJob httpjob = bestSource();
		return httpjob == null ? "none" : httpjob.getFragmentName();
	}

	public int getSourceLevel() {
		HttpJob httpjob = bestSource();
		return httpjob == null ? -1 : httpjob.level;
	}

	/**
	 * Enabled when z is true or ViewHost.getStore() equals "foo". A NetworkSource is added when s
	 * is given, and a CacheLoader when the UseCellid setting is on (the default). Otherwise
	 * sources stays empty. pendingRestart makes the first resume start sources through the delayed
	 * thread.
	 */
	public Dialog(boolean z, String s) {
		listeners = new Vector(2);
		sources = new HttpJob[0];
		pendingRestart = true;
		paused = false;
		boolean enabled = z || "foo".equals(ViewHost.getStore());
		if (enabled) {
			Vector vector = new Vector();
			if (s != null) {
				vector.addElement(new NetworkSource(this, s));
			}
			if (Platform.getConfig().getBoolean("UseCellid", true)) {
				// The current cell is read from the LG properties where the device has them, else
				// from this hub's own (CellID, LocAreaCode, IMSI).
				StampRecord.setProvider(System.getProperty("com.lge.net.cellid") != null ? (ContentHolder) new HttpJob(false, false, false) : this);
				vector.addElement(new CacheLoader(this));
			}
			if (vector.size() > 0) {
				sources = new HttpJob[vector.size()];
				vector.copyInto(sources);
			}
		}
	}

	/**
	 * The three screens share the controller, hosts and config. offlineSource is created later by
	 * initOfflineSource, which must run before deactivateOthers is called, and before chooseSource
	 * is called while the other screens are hidden.
	 */
	public Dialog(AppController controller, ViewHost listener1, ViewHost listener2, ConfigSource configsource) {
		cellSource = new CellSource(controller, listener1, listener2, configsource);
		pendingQuery = new SelectionEditor(controller, listener1, listener2, configsource);
		gpsSource = new DirectionsPanel(controller, listener1, listener2, configsource);
	}

	public void initOfflineSource(AppController controller, ViewHost listener1, ViewHost listener2, Directions listener3) {
		offlineSource = new OfflineSource(controller, listener1, listener2, listener3);
		offlineSource.setListener(listener3);
	}

	public Dialog(GoogleNav navigator, AppController router) {
		this.navigator = navigator;
		this.router = router;
		// The OK command uses label string 493, the same string read places in the action text.
		okCommand = Command2.create(Platform.getString(493), Command2.OK, 1);
		cancelCommand = Command2.create(Platform.getString(40), Command2.BACK, 2);
	}

	private Dialog(TextFont font) {
		this.font = font;
	}

	private Dialog(boolean flag) {
	}

	public Dialog() {
	}

	public Dialog(boolean flag, boolean flag1) {
	}

	/**
	 * Sets up the target list: addTarget fills listeners with names and listenerTargets with fonts
	 * at the same index, and getTargetNames and getTargetFonts read them back.
	 */
	public Dialog(int i) {
		listeners = new Vector(i);
		listenerTargets = new Vector(i);
	}

	public void addItem(Directions item) {
		pendingQuery.setSource(item, 2);
	}

	public void addTarget(String s, TextFont textfont) {
		listeners.addElement(s);
		listenerTargets.addElement(textfont);
	}

	public void addFirstItem(Directions item) {
		pendingQuery.setSource(item, 1);
	}

	public void addLastItem(Directions item) {
		pendingQuery.setSource(item, 3);
	}

	/**
	 * Modes 2 and 3 show the source set as items, and mode 1 as one item. Mode 0 shows the
	 * editor's route on the cell screen when the editor is visible, and otherwise sets the message
	 * "o". Other modes do nothing.
	 */
	public void reportQueryState(NavigationController controller) {
		switch(pendingQuery.mode) {
		
		case 3:
		case 2:
			controller.showItems(pendingQuery.sourceSet);
			break;
			
		case 1:
			controller.showItem(pendingQuery.sourceSet);
			break;
			
		case 0:
			if(pendingQuery.isVisible()) {
				requestCell(pendingQuery.getRoute(), true);
			} else {
				controller.setMessage("o");
			}
			break;
		}
	}

	private void requestCell(Route route, boolean flag) {
		cellSource.showRoute(route, flag);
	}

	private void requestWithTimeout(Route route, int timeout) {
		// Both callers pass 0 as the timeout.
		pendingQuery.loadNode(route, true, timeout);
	}

	public void setListener(ActionListener actionlistener) {
		resultHandler = actionlistener;
	}

	public synchronized void pause() {
		// Set under the hub's lock so that run, which checks it under the same lock, cannot start
		// sources after a pause. Each source saves its state.
		paused = true;
		for(int j = 0; j < sources.length; j++) {
			sources[j].saveState();
		}
	}

	public void shutdown() {
		// paused, so that the delayed start of run() does not start the sources after the app has ended
		pause();
		for(int j = 0; j < sources.length; j++) {
			sources[j].shutdown();
		}
	}

	/**
	 * Starts the sources directly, except when pendingRestart is set: after construction, or after
	 * run woke up while paused. In that case a new thread runs run, which starts them 2 s later.
	 */
	public synchronized void resume() {
		paused = false;
		
		if(!pendingRestart) {
			for(int j = 0; j < sources.length; j++) {
				sources[j].startThread();
			}
		} else {
			pendingRestart = false;
			Thread thread = new Thread(this);
			thread.start();
		}
	}

	public void run() {
		// 2秒待ってから、一時停止中でなければ各ソースを開始する
		try {
			Thread.sleep(2000);
		} catch (InterruptedException interruptedexception) {
		}
		// Both checks hold the lock. If the hub is paused at wake-up, pendingRestart is set again
		// so the next resume starts a new delayed thread.
		synchronized (this) {
			if (paused) {
				pendingRestart = true;
				return;
			}
		}
		synchronized (this) {
			if (!paused) {
				for (int j = 0; j < sources.length; j++) {
					sources[j].startThread();
				}
			}
		}
	}

	public void onState(int i, HttpJob job) {
		// Passes the state on only when job is the best source, or when there is no best source.
		// The loop holds the Vector's own lock, so a concurrent addListener waits until it ends.
		HttpJob best = bestSource();
		if (best != null && best != job) {
			return;
		}
		
		synchronized (listeners) {
			for (int j = 0; j < listeners.size(); j++) {
				LoadListener locationProvider = (LoadListener)listeners.elementAt(j);
				locationProvider.onStateChanged(i, this);
			}
		}
	}

	public void onState(LatLng location, HttpJob job) {
		// Stricter than the state relay: fixes are passed on only when job is the current best
		// source.
		if (bestSource() == job) {
			synchronized (listeners) {
				for (int k = 0; k < listeners.size(); k++) {
					LoadListener locationProvider = (LoadListener)listeners.elementAt(k);
					locationProvider.onPageLoaded(location, this);
				}
			}
		}
	}

	public void setConstraints(int j) {
		// Only the low 24 bits are compared with the box; a mismatch drops the box so
		// show rebuilds it.
		if (textBox != null && (j & 0xffffff) != textBox.getConstraints()) {
			textBox = null;
		}
		textWidth = j;
	}

	/**
	 * The new Dialog has only default fields, which onPageLoaded(LatLng, Dialog) uses as its pause
	 * state. owner needs its listeners Vector.
	 */
	public static Dialog createListener(Dialog owner) {
		Dialog created = new Dialog(false);
		owner.addListener(created);
		return created;
	}

	public static String[] getTargetNames(Dialog dialog) {
		// copyInto a String[] needs every entry to be a String, so this suits only the Dialog(int)
		// role filled by addTarget.
		String[] names = new String[dialog.listeners.size()];
		dialog.listeners.copyInto(names);
		return names;
	}

	public static TextFont[] getTargetFonts(Dialog dialog) {
		TextFont[] fonts = new TextFont[dialog.listenerTargets.size()];
		dialog.listenerTargets.copyInto(fonts);
		return fonts;
	}

	public void hide() {
		// Zero makes the next paint restart the scroll with its 500 ms hold.
		editStartTime = 0L;
	}

	public static void saveLocalAuth() {
		// Copies the app property "local" into the store under the key "Auth".
		ViewHost.getStore().put("Auth", Platform.getAppProperty("local"));
	}

	/** 検査例外を宣言なしで投げ直す */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast is unchecked and erased, so the original Throwable propagates as it is. The
		// declared return type lets callers write "throw rethrow(t)" so the path ends there.
		throw (T) thrown;
	}

	/**
	 * pendingRestart and paused are shared with the thread started by resume and are changed under
	 * the hub's lock.
	 */
	public boolean pendingRestart;
	public boolean paused;
	private long lastUpdateTime;
	private LatLng referenceLocation;
	private LatLng previousLocation;
	public HttpJob sources[];
	public GoogleNav navigator;
	public AppController router;
	public SelectionEditor pendingQuery;
	public CellSource cellSource;
	private String title;

	// the names other files call these parts by
	public void focus() {
		show();
	}

	/**
	 * Works the same as setMaxLength, so it changes the editor's limit or the label's clip width.
	 */
	public void setDuration(int maxSize) {
		setMaxLength(maxSize);
	}

	public void drawAt(GraphicsContext graphicscontext, int i, int j) {
		paint(graphicscontext, i, j);
	}

	public boolean hasResult() {
		return hasSource();
	}

	public boolean isReady() {
		return isFixed();
	}

	public boolean hasCount() {
		return isFixed();
	}

	public LatLng getCell() {
		return getBestLocation();
	}

	public LatLng getLocation() {
		return getBestLocation();
	}

	// the location hub's current fix as the map shows it ("My location")
	public void paintLocation(GraphicsContext g, ViewHost view) {
		// Draws nothing until the best source is fixed. A projection size of 80150032 and an
		// accuracy of 50 give a 100 px radius at latitude 0, and about twice that at latitude 60.
		// A white-ringed blue dot marks the fix.
		if (isFixed()) {
			LatLng fix = getBestLocation();
			ScreenPoint p = view.project(fix);
			// the accuracy in metres as pixels at this zoom (the world's width is 40075016 m at the equator)
			int r = (int) (getAccuracy() * (double) view.getProjection().size / 40075016.0 / Math.cos(Math.toRadians(fix.lat / 1e6)));
			g.setPaintColor(0x4060ff);
			g.drawArc(p.x - r, p.y - r, 2 * r, 2 * r, 0, 360);
			g.setPaintColor(0xffffff);
			Formatter.drawDot(g, p.x, p.y, 5);
			g.setPaintColor(0x4060ff);
			Formatter.drawDot(g, p.x, p.y, 3);
		}
	}

	public static boolean isOnline() {
		return false;
	}

	public static boolean isSignedIn() {
		return false;
	}

	public static boolean supportsExtra() {
		return false;
	}

	public static boolean hasMenuOptions() {
		return false;
	}
}
