/*
 * Holds one route or paged search request and converts it to and from tagged RecordStream
 * messages. An instance is filled in one of three ways: by read() from a stored route message, by
 * the Directions-based constructor that decodes delta-packed polylines into points, segments and
 * display rows, or by migrate() from a legacy stream. writeTo(), write() and encodePoints()
 * produce the matching outgoing messages. The editable row list is reshaped by expandItem() and
 * removeItem(), and selection changes go through setCount(), which also advances cacheState.
 * Static helpers supply app-property defaults, a locale-based start position and zoom, experiment
 * groups, and throttled memory samples kept in static fields.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

public final class Route implements ItemSource, Persistent {

	/**
	 * Directions object this route belongs to. Its mode decides how packed point deltas are read
	 * and written, and its editability decides how rows are built and whether they can be expanded
	 * or collapsed.
	 */
	private Directions owner;
	/**
	 * Millisecond stamp taken by the request and paging constructors; when it is nonzero, read()
	 * logs the time elapsed since it.
	 */
	private long createdTime;
	/**
	 * Last sampled heap figures, shared by all instances and refreshed no more often than
	 * refreshMemory's interval allows.
	 */
	private static int freeMemory, totalMemory;
	private static Route instance;

	/**
	 * A sample that takes less than this many milliseconds schedules the next one after
	 * shortSampleInterval, otherwise after longSampleInterval.
	 */
	private static int sampleThreshold = 50;
	/**
	 * Starts at the lowest long so the first refreshMemory call always samples.
	 */
	private static long nextSampleTime = Long.MIN_VALUE;
	private static int shortSampleInterval = 200;
	private static int longSampleInterval = 3000;
	/**
	 * Experiment group chosen by assignExpGroup; 0 counts as the control group.
	 */
	private static int expGroup;
	/**
	 * Page size learned from the first summary page that returned fewer waypoints than stepLimit,
	 * and -1 until then; being static, it then applies to every later route.
	 */
	private static int fixedLimit = -1;
	/**
	 * Display rows built by the Directions constructor and reshaped by expandItem and removeItem.
	 */
	private RouteItem items[];
	/**
	 * Set from the version field in read() when a summary record is present; getAddress normally
	 * returns it.
	 */
	private String primaryAddress;
	private String secondaryAddress;
	private Placemark[] waypoints;
	/**
	 * Waypoint indices ordered by descending latitude, rebuilt by sortWaypoints whenever a
	 * constructor or read() replaces waypoints.
	 */
	private int sortedIndices[];
	/**
	 * Route status from field 1; read() parses the body only for 0 and 3, and sets it to 1 when no
	 * waypoints result.
	 */
	public int state;
	public int requestType;
	public Polygon request;
	public int width;
	public int height;
	public int offset;
	public int stepLimit;
	public int sequenceId;
	public String version;
	public String language;
	public String tag;
	/**
	 * Selection state advanced by setCount: 0 with no selection, 1 after a selection, and 2 only
	 * when set through setFlag. It decides which event setCount logs.
	 */
	public byte cacheState;
	public String label;
	/**
	 * Set when read() finds a query summary; the Directions constructor reuses it to mark that
	 * every leg decoded.
	 */
	public boolean hasSummary;
	/**
	 * ensureVersion sets it after its one-time check and skips the check while it is true. read()
	 * also loads it from field 5, and the Directions constructor sets it when field 1 is present,
	 * which encodePoints uses to decide whether to write width.
	 */
	public boolean headerReady;
	/**
	 * True when ensureVersion finds the stored version below its threshold; in the Directions
	 * constructor it instead marks that field 2, the step limit, is present.
	 */
	public boolean needsUpgrade;
	public LatLng start;
	public LatLng end;
	public LatLng[] points;
	public LatLng[] segmentPoints;
	public RecordStream extraInfo;
	/**
	 * Index of the selected waypoint, -1 for none; getCurrent and logAction read through it.
	 */
	public int selectedIndex;
	public RecordStream options;
	public String serverAddress;
	public String query;
	public String queryHint;
	public String extraParams[];
	public BitmapImage remoteData;
	public Platform[] segments;


	public Tagged getCurrent() {
		return getEntry(selectedIndex);
	}

	public final String getLocationProviderAddress() {
		return Platform.getAppProperty("LocationProviderAddress");
	}

	public final String getCobrandingImage() {
		return Platform.getAppProperty("CobrandingImage");
	}

	public final String getCobrandingAltText() {
		return Platform.getAppProperty("CobrandingAltText");
	}


	/**
	 * Shift binds looser than addition, so this is (n + 512) >> 10, rounding to the nearest
	 * kilobyte: 1536 gives 2, 1535 gives 1.
	 */
	public static int bytesToKb(int n) {
		return n + 512 >> 10;
	}

	/**
	 * Consumes nine bytes, two ints then one byte, passed in that order to LatLng.of.
	 */
	public static LatLng readLatLng(DataInput in) throws IOException {
		return LatLng.of(in.readInt(), in.readInt(), in.readByte());
	}

	public static String defaultString() {
		return null;
	}

	public static String getRemoteStringsPath() {
		return "/strings_remote_3564353165.dat";
	}

	/**
	 * Reads the pixel triple that buildLatLngRequest writes: x in field 1, y in field 2 and zoom
	 * level in field 3.
	 */
	public static LatLng parseLatLng3(RecordStream rs) {
		return LatLng.of(rs.getInt(1), rs.getInt(2), rs.getInt(3));
	}

	/**
	 * Reads the lat/lng pair that buildPointRequest nests under field 14.
	 */
	public static LatLng readPoint(RecordStream rs) {
		return new LatLng(rs.getInt(1), rs.getInt(2));
	}

	public static LatLng readLatLngFromProto(RecordStream rs) {
		return new LatLng(rs.getInt(1), rs.getInt(2));
	}

	public int getEventCode() {
		return 30;
	}

	/**
	 * Each memory getter calls refreshMemory first, so calls within one sampling interval see the
	 * same cached values.
	 */
	public static int getFreeMemory() {
		refreshMemory();
		return freeMemory;
	}

	public static int getTotalMemory() {
		refreshMemory();
		return totalMemory;
	}

	/**
	 * Integer percentage of the heap in use: with 2,000,000 total and 500,000 free it returns 75.
	 */
	public static int getUsedPercent() {
		refreshMemory();
		return (totalMemory - freeMemory) * 100 / totalMemory;
	}

	public static int getUsedMemory() {
		refreshMemory();
		return totalMemory - freeMemory;
	}

	public static int getExpGroup() {
		return expGroup;
	}

	public boolean isPressed() {
		return true;
	}

	public boolean isEnabled() {
		return true;
	}

	public static boolean isLocalized() {
		return true;
	}

	public static Route getInstance() {
		return instance;
	}

	public static void setInstance(Route route) {
		instance = route;
	}

	/**
	 * The copy keeps the query parameters but starts with no waypoints and a fresh createdTime,
	 * for requesting another page.
	 */
	public Route copyAtOffset(int offset) {
		return new Route(this, offset);
	}

	public static boolean isNavigable() {
		return true;
	}

	public static boolean isTrafficEnabled() {
		return true;
	}

	public static boolean isCacheable() {
		return true;
	}

	public final boolean isTransient() {
		return false;
	}

	/**
	 * Field 1 of the point record selects which nested record holds the coordinate: 1 reads a
	 * lat/lng from field 2, 4 a pixel triple from field 13, and 5 a lat/lng from field 14. A null
	 * record, 2, 3 or any other value gives null.
	 */
	public static LatLng parseSegment(RecordStream rs) {
		if (rs != null) {
			switch (Placemark.readIntAt(rs, 1)) {
			case 1:
				return readLatLngFromProto(rs.getRecord(2));

			case 2:
			case 3:
			default:
				break;

			case 4:
				return parseLatLng3(rs.getRecord(13));

			case 5:
				return readPoint(rs.getRecord(14));
			}
		}
		return null;
	}

	public int getItemCount() {
		return items.length;
	}

	public int getSegmentCount() {
		return segments.length;
	}

	public int getSize() {
		return waypoints.length;
	}

	public int getIndex() {
		return selectedIndex;
	}

	public byte getFlag() {
		return cacheState;
	}

	public static LatLng getStart(Route route) {
		return route.start;
	}

	/**
	 * True only for values that fit a signed 16-bit short, the width encodePoints packs each delta
	 * into.
	 */
	private static boolean fitsShort(int i) {
		if (i >= -32768 && i <= 32767) {
			return true;
		}
		return false;

	}

	/**
	 * Returns the learned fixedLimit only for routes that carry a summary; otherwise pages hold 10
	 * entries.
	 */
	public int getMaxCount() {
		if (hasSummary && fixedLimit != -1) {
			return fixedLimit;
		}
		return 10;
	}

	/**
	 * Zero-based page number: offset 20 with 10 per page gives page 2.
	 */
	public int getPageCount() {
		return offset / getMaxCount();
	}

	/**
	 * Runs the one-time version check before reporting, so the flag is current on first use.
	 */
	public final synchronized boolean checkUpgraded() {
		ensureVersion();
		return needsUpgrade;
	}

	/**
	 * Leaves every field at its Java default, so waypoints, extraParams and items stay null until
	 * assigned.
	 */
	public Route(boolean flag) {
	}

	public Route(Directions directions) {
		owner = directions;
	}

	/**
	 * Delegates to the empty constructor, not to the (boolean, boolean) one that fills in
	 * defaults.
	 */
	public Route() {
		this(false);
	}

	public final void clearUpgrade() {
		needsUpgrade = false;
	}

	/**
	 * Magnitude of the remainder of the shared seed, so for positive i the result lies in 0 to i -
	 * 1.
	 */
	private static int randomIndex(int i) {
		return (int) Math.abs(ViewHost.getInstance().seed % i);
	}

	/**
	 * When the primary address passes Placemark's URL check and a secondary address exists, the
	 * secondary one is returned instead. An empty primary gives null whatever the secondary holds.
	 */
	public String getAddress() {
		if (!Strings.isEmpty(primaryAddress)) {
			if (Placemark.isGoogleMapsUrl(primaryAddress) && !Strings.isEmpty(secondaryAddress)) {
				return secondaryAddress;
			}
			return primaryAddress;
		}
		return null;
	}

	/**
	 * Resolved lazily from the ServerAddress app property and cached in the field; an empty
	 * property falls back to the built-in default address. Synchronized, so concurrent first calls
	 * resolve it once.
	 */
	public final synchronized String getServerAddress() {
		if (serverAddress == null) {
			serverAddress = Platform.getAppProperty("ServerAddress");
			if (Strings.isEmpty(serverAddress)) {
				serverAddress = "http://www.google.com/glm/mmap";
			}
		}
		return serverAddress;
	}

	/**
	 * Falls back to the request's origin when no end point was decoded, so request must be set in
	 * that case.
	 */
	public LatLng getEnd() {
		if (end == null)
			return request.origin;
		else
			return end;
	}

	/**
	 * Loaded lazily and only on carrier builds, from the cached file named by the CobrandingImage
	 * property; it stays null elsewhere or until the file is cached.
	 */
	public final BitmapImage getCachedData() {
		if (isCarrierBuild() && remoteData == null) {
			remoteData = HttpJob.loadCachedFile(getCobrandingImage());
		}
		return remoteData;
	}

	/**
	 * Asks HttpJob for the image only on carrier builds where it is not yet cached.
	 */
	public final void prefetch() {
		if (isCarrierBuild() && getCachedData() == null) {
			HttpJob.requestFile(getCobrandingImage());
		}
	}

	/**
	 * Any index outside the array, including -1 for no selection, yields null.
	 */
	public Tagged getEntry(int i) {
		if (i >= 0 && i < waypoints.length) {
			return waypoints[i];
		}
		return null;
	}

	/**
	 * Matches the resolved address against fixed substrings; any one match counts.
	 */
	public final boolean isTestServer() {
		String s = getServerAddress();
		if (s.indexOf("amp.google") != -1 || s.indexOf("gjm.google") != -1 || s.indexOf("/glm/test") != -1) {
			return true;
		}
		return false;
	}

	public static boolean isRegionSpecific() {
		// The guard is a constant false, so this always returns true.
		if (false && false && !isNonJaLocale()) {
			return false;
		}
		return true;
	}

	/**
	 * assignExpGroup's fresh draw is 0 only when experiments are disabled.
	 */
	public static boolean isControlGroup() {
		if (expGroup != 0) {
			return false;
		}
		return true;
	}

	/**
	 * True on every non-debug build.
	 */
	public static boolean isOffline() {
		if (!Platform.isDebugBuild()) {
			return true;
		}
		return false;
	}

	public boolean hasStops() {
		if (waypoints != null && waypoints.length > 0) {
			return true;
		}
		return false;
	}

	public boolean hasExtraParams() {
		if (extraParams != null && extraParams.length > 0) {
			return true;
		}
		return false;
	}

	public boolean hasServerAddress() {
		if (!Strings.isEmpty(serverAddress)) {
			return true;
		}
		return false;
	}

	public static boolean hasDisabledState() {
		return isDisabled();
	}

	public static boolean isDisabled() {
		// Constant-false guard, so this always returns false, and hasDisabledState follows it.
		if (false && !Strings.isEmpty(null)) {
			return true;
		}
		return false;
	}

	/**
	 * Requires both a platform name with a fixed prefix and a LocationProviderAddress property.
	 */
	public final boolean isCarrierBuild() {
		if (Platform.getPlatformName().startsWith("ms-vodafone") && getLocationProviderAddress() != null) {
			return true;
		}
		return false;
	}

	public static boolean isGroupThree() {
		if (expGroup == 3) {
			return true;
		}
		return false;
	}

	public static boolean isGroupOne() {
		if (expGroup == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true exactly when expGroup equals 2.
	 */
	public static boolean isNotGroupTwo() {
		if (expGroup != 2) {
			return false;
		}
		return true;
	}

	public boolean isStatusSix() {
		if (state != 6) {
			return false;
		}
		return true;
	}

	public boolean isStatusOne() {
		if (state != 1) {
			return false;
		}
		return true;
	}

	public boolean isStatusThree() {
		if (state == 3) {
			return true;
		}
		return false;
	}

	/**
	 * Both null and the empty string count as no language.
	 */
	public boolean hasLanguage() {
		if (language != null && !language.equals("")) {
			return true;
		}
		return false;
	}

	/**
	 * True only for a language other than ja on a non-debug build.
	 */
	public static boolean isNonJaLocale() {
		if (!"ja".equals(Platform.getLanguage()) && !Platform.isDebugBuild()) {
			return true;
		}
		return false;
	}

	/**
	 * Debug builds count as English whatever the language; otherwise only en, en_US and en_GB
	 * match.
	 */
	public static boolean isEnglishLocale() {
		if (!Platform.getLanguage().equals("en") && !Platform.getLanguage().equals("en_US") && !Platform.getLanguage().equals("en_GB") && !Platform.isDebugBuild()) {
			return false;
		}
		return true;
	}

	/**
	 * A DefaultZoom property wins when it parses as an integer. A malformed one is logged, and
	 * then the language decides: en and fr_CA get zoom 3, every other language zoom 5.
	 */
	public static Projection getDefaultZoom() {
		String zoomStr = Platform.getAppProperty("DefaultZoom");
		if (zoomStr != null) {
			try {
				return Projection.forZoom(Integer.parseInt(zoomStr));
			} catch (NumberFormatException e) {
				Log.error("GN", e);
			}
		}

		String lang = Platform.getLanguage();
		if (lang.equals("en") || lang.equals("fr_CA")) {
			return Projection.forZoom(3);
		} else {
			return Projection.forZoom(5);
		}
	}

	/**
	 * A DefaultLatLon property of exactly two comma-separated integers wins; otherwise the locale
	 * picks a hardcoded point. Checks run in order and the first match returns, so a localeName
	 * ending in CA stops at the suffix test before the fr or en test, and one ending in CH stops
	 * before the de test. Anything unmatched gets the final fallback point.
	 */
	public static LatLng getDefaultLatLon() {
		String s = Platform.getAppProperty("DefaultLatLon");
		if (s != null) {
			// Any count other than two parts, or a part that fails to parse, falls through to the
			// locale table.
			String as[] = Strings.split(s, ',');
			if (as.length == 2) {
				try {
					return new LatLng(Integer.parseInt(as[0]), Integer.parseInt(as[1]));
				} catch (NumberFormatException e) {
					Log.error("GN", e);
				}
			}
		}

		String s1 = Platform.getLanguage();
		String s2 = Platform.findLocale(s1).localeName;

		if (s2.equals("en_GB"))              //England
			return new LatLng(51500208,		-126729);
		if (s2.equals("en_AU"))              //Australia
			return new LatLng(-26037042,	137197266);
		if (s2.equals("en_NZ"))              //New Zealand
			return new LatLng(-41286480,	174776217);
		if (s2.equals("de_AT"))              //Austria
			return new LatLng(48209206,		16372778);
		if (s2.equals("de_LI"))              //Liechtenstein
			return new LatLng(47141076,		9521482);
		if (s2.endsWith("CA"))				//Canada
			return new LatLng(49875832,		-97150726);
		if (s2.endsWith("BE"))				//Belgium
			return new LatLng(50854509,		4376678);
		if (s2.endsWith("CH"))				//Switzerland
			return new LatLng(46948020,		7448206);
		if (s1.equals("ar"))				//Arabic
			return new LatLng(26820553,		30802498);
		if (s1.equals("bg"))					//Bulgaria
			return new LatLng(42733883,		25485830);
		if (s1.equals("ca"))					//Catalan
			return new LatLng(40463667,		-3749220);
		if (s1.equals("cs"))					//Czech
			return new LatLng(50087811,		14420460);
		if (s1.equals("da"))					//Danish
			return new LatLng(55679423,		12577114);
		if (s1.equals("de"))					//Germany
			return new LatLng(52372026,		9735672);
		if (s1.equals("el"))					//Greek
			return new LatLng(39074208,		21824312);
		if (s1.equals("es"))					//Spain
			return new LatLng(40420006,		-3709924);
		if (s1.equals("fi"))					//Finnish
			return new LatLng(60169653,		24939480);
		if (s1.equals("fil") || s1.equals("tl"))//Filipino, Tagalog
			return new LatLng(12879721,		121774017);
		if (s1.equals("fr"))					//French
			return new LatLng(48859972,		2340260);
		if (s1.equals("he"))					//Hebrew
			return new LatLng(31046051,		34851612);
		if (s1.equals("hi"))					//Hindi
			return new LatLng(20593684,		78962880);
		if (s1.equals("hu"))					//Hungarian
			return new LatLng(47162494,		19503304);
		if (s1.equals("id"))					//Indonesian
			return new LatLng(-789275,		113921327);
		if (s1.equals("it"))					//Italy
			return new LatLng(41889998,		12500162);
		if (s1.equals("ja"))					//Japan
			return new LatLng(35670267,		139769955);
		if (s1.equals("ko"))					//Korea
			return new LatLng(37560908,		126987705);
		if (s1.equals("lt"))					//Lithuania
			return new LatLng(55169438,		23881275);
		if (s1.equals("lv"))					//Latvia
			return new LatLng(55879635,		24603189);
		if (s1.equals("nl"))					//Netherlands
			return new LatLng(51589256,		4774396);
		if (s1.equals("no"))					//Norway
			return new LatLng(59910761,		10749092);
		if (s1.equals("pl"))					//Poland
			return new LatLng(52235474,		21004057);
		if (s2.equals("pt_BR"))              //Brazil
			return new LatLng(-22863878,  	-43244097);
		if (s2.equals("pt_PT"))              //Portugal
			return new LatLng(38707163,		-9135517);
		if (s1.equals("ro"))					//Romania
			return new LatLng(44016521,		21005859);
		if (s1.equals("ru"))					//Russia
			return new LatLng(55750449,		37621136);
		if (s1.equals("sk"))					//Slovak
			return new LatLng(48669026,		19699024);
		if (s1.equals("sl"))					//Slovenian
			return new LatLng(46151241,		14995463);
		if (s1.equals("sr"))					//Serbian
			return new LatLng(45943161,		24966760);
		if (s1.equals("sv"))					//Swedish
			return new LatLng(59330650,		18067360);
		if (s1.equals("th"))					//Thai
			return new LatLng(15870032,		100992541);
		if (s1.equals("tr"))					//Turkey
			return new LatLng(41034435,		28977556);
		if (s1.equals("uk"))					//Ukraine
			return new LatLng(48379433,		31165580);
		if (s1.equals("vi"))					//Vietnam
			return new LatLng(14058324,		108277199);
		if (s2.equals("zh_CN"))              //Chinese simplified
			return new LatLng(39937795,		116387224);
		if (s2.equals("zh_TW"))              //Chinese traditional
			return new LatLng(25022112,		121478019);
		else
			return new LatLng(36149777,		-95993398);//US
	}

	/**
	 * Map-view message around a point: the lat/lng record in field 1, the two sizes in fields 2
	 * and 3, and field 4 only for positive k. writeTo passes -1 to omit field 4, and write passes
	 * the zoom level.
	 */
	public static RecordStream buildRequest(LatLng latlng, int i, int j, int k) {
		RecordStream rs = new RecordStream(ProtoTypes.MAP_VIEW);
		rs.putRecord(1, toLatLngMessage(latlng));
		rs.putInt(2, i);
		rs.putInt(3, j);
		if (k > 0) {
			rs.putInt(4, k);
		}
		return rs;
	}

	/**
	 * Null options or empty strings leave those fields out; null options yields an empty location
	 * message.
	 */
	public static RecordStream buildRequestFromOptions(RouteOptions options) {
		RecordStream message = new RecordStream(ProtoTypes.LOCATION);
		if (options != null) {
			if (options.position != null) {
				message.putRecord(2, buildPointRequest(options.position));
			}
			if (!Strings.isEmpty(options.label)) {
				message.putString(1, options.label);
			}
			if (!Strings.isEmpty(options.description)) {
				message.putString(3, options.description);
			}
		}
		return message;
	}

	/**
	 * Pixel coordinates at zoom 22 plus that zoom level in field 3, the triple that parseLatLng3
	 * and parseSegment's case 4 read back.
	 */
	public static RecordStream buildLatLngRequest(LatLng latlng) {
		RecordStream rs = new RecordStream(null);
		Projection proj = Projection.forZoom(22);
		rs.putInt(1, latlng.toPixelX(proj));
		rs.putInt(2, latlng.toPixelY(proj));
		rs.putInt(3, proj.zoomLevel);
		return rs;
	}

	/**
	 * Writes type 5 in field 1 with the lat/lng in field 14, the shape that parseSegment's case 5
	 * decodes.
	 */
	public static RecordStream buildPointRequest(LatLng latlng) {
		RecordStream rs = new RecordStream(ProtoTypes.POINT);
		rs.putInt(1, 5);
		RecordStream info = new RecordStream(ProtoTypes.LAT_LNG);
		info.putInt(1, latlng.lat);
		info.putInt(2, latlng.lng);
		rs.putRecord(14, info);
		return rs;
	}

	public static RecordStream toLatLngMessage(LatLng other) {
		RecordStream rs = new RecordStream(null);
		rs.putInt(1, other.lat);
		rs.putInt(2, other.lng);
		return rs;
	}

	/**
	 * Starts from the constructor that fills in defaults, so read has non-null arrays to replace;
	 * afterwards it forces requestType 2 and clears the selection.
	 */
	public static Route readFrom(DataInput din) {
		Route route = new Route(false, false);
		route.read(din);
		route.requestType = 2;
		route.selectedIndex = -1;
		return route;
	}

	/**
	 * Assigns the state directly, bypassing setCount's transitions.
	 */
	public void setFlag(byte flags) {
		cacheState = flags;
	}

	/**
	 * Samples the runtime at most once per interval. If sampling itself took under sampleThreshold
	 * milliseconds, the next sample is allowed after 200 ms, otherwise after 3000 ms, so a slow
	 * runtime is polled less often.
	 */
	private static void refreshMemory() {
		long nowMillis = System.currentTimeMillis();
		if (nowMillis >= nextSampleTime) {
			Runtime runtime = Runtime.getRuntime();
			freeMemory = (int) runtime.freeMemory();
			totalMemory = (int) runtime.totalMemory();
			int diffMillis = (int) (System.currentTimeMillis() - nowMillis);
			int nextInterval = diffMillis < sampleThreshold ? shortSampleInterval : longSampleInterval;
			nextSampleTime = nowMillis + nextInterval;
		}
	}

	/**
	 * With experiments enabled the draw is 1 to 3, otherwise 0 to 3. The draw is only the fallback
	 * argument to Serializer.load; whatever that returns becomes expGroup and is written back
	 * under the same key.
	 */
	public static void assignExpGroup() {
		int i = Platform.isExperimentEnabled() ? 1 + randomIndex(3) : randomIndex(4);
		Serializer.store("EXP_GROUP", expGroup = Serializer.load("EXP_GROUP", i));
	}

	/**
	 * Mirrors the layout encodePoints writes: field 3 is the selection, and when flag is set,
	 * field 2's presence sets needsUpgrade and its value sets stepLimit.
	 */
	public static void readFlags(Route route, RecordStream rs, boolean flag) {
		route.selectedIndex = Placemark.readIntAt(rs, 3);
		if (flag) {
			route.needsUpgrade = rs.hasField(2);
			route.stepLimit = Placemark.readIntAt(rs, 2);
		}
	}

	/**
	 * The int goes out as four big-endian bytes from DataOutputStream, sent as message type 16; an
	 * IOException is logged, not rethrown.
	 */
	public static void logValue(int i) {
		try {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bao);
			dos.writeInt(i);
			ViewHost.getInstance().write(16, bao.toByteArray(), false, false);
		} catch (IOException e) {
			Log.error("GoogleNav", e);
		}
	}


	/**
	 * Example: 1536 bytes gives "2KB".
	 */
	public static String formatKb(int i) {
		return (new StringBuffer()).append("").append(bytesToKb(i)).append("KB").toString();
	}

	/**
	 * Only debug builds add the parameter; other builds return an empty string.
	 */
	public String getQueryString() {
		if (Platform.isDebugBuild()) {
			return (new StringBuffer()).append("q=").append(Placemark.urlEncode(version)).toString();
		}
		return "";
	}

	/**
	 * Logs each action at most once per placemark. Only a selected type-3 placemark that has not
	 * yet recorded this action key is marked and logged, and only then is true returned. The
	 * payload is country, a fixed -1, selection index, version and end lat/lng, each followed by
	 * the same two-character separator.
	 */
	public boolean logAction(short action) {
		if (selectedIndex != -1) {
			Placemark p = (Placemark) getCurrent();
			if (p.isType3() && !p.hasKey(action)) {
				p.markKey(action);
				StringBuffer logBuffer = new StringBuffer();
				logBuffer.append(p.getCountry()).append("@\037");
				logBuffer.append(-1).append("@\037");
				logBuffer.append(selectedIndex).append("@\037");
				logBuffer.append(version).append("@\037");
				logBuffer.append(getEnd().lat).append("@\037");
				logBuffer.append(getEnd().lng).append("@\037");
				Log.log(action, "", logBuffer.toString());
				return true;
			}
		}
		return false;
	}

	/**
	 * Logs only when the index changes: state 2 logs event 5, state 1 logs event 18, and state 0
	 * logs nothing. A non-negative index then moves state 0 to 1 and leaves 1 or 2 alone, while a
	 * negative index resets it to 0. Example: from state 0, setCount(4) logs nothing and sets 1; a
	 * following setCount(5) logs event 18.
	 */
	public void setCount(int i) {
		if (i != selectedIndex) {
			if (cacheState != 2) {
				if (cacheState == 1) {
					Log.log((short)18, "1", String.valueOf(i));
				}
			} else {
				Log.log((short) 5, "1", String.valueOf(i));
			}
		}
		selectedIndex = i;

		if (i >= 0) {
			if (cacheState == 0) {
				cacheState = 1;
			}
		} else {
			cacheState = 0;
		}
	}

	/**
	 * A size of -1 uses the host's width and height; any other size gives a square of size * 10,
	 * so 24 gives 240 by 240.
	 */
	public Route(String version, Polygon request, ViewHost host, int size,
			int requestType, int sequenceId) {
		this(version, request, size != -1 ? size * 10 : host.getWidth(),
				size != -1 ? size * 10 : host.getHeight(), requestType, sequenceId);
	}

	/**
	 * Builds from known waypoints and sorts them at once, so the array must be non-null and each
	 * entry must answer getGeometry.
	 */
	public Route(Placemark[] waypoints, String language, String version, int state) {
		this.waypoints = new Placemark[0];
		extraParams = new String[0];
		stepLimit = -1;
		tag = "o";
		this.waypoints = waypoints;
		sortWaypoints();
		this.language = language;
		this.version = version;
		this.state = state;
	}

	/**
	 * The defaulting constructor: empty waypoint and parameter arrays, no step limit (-1) and tag
	 * "o". Its parameters are not used.
	 */
	public Route(boolean flag, boolean flag1) {
		waypoints = new Placemark[0];
		extraParams = new String[0];
		stepLimit = -1;
		tag = "o";
	}

	/**
	 * Paging copy behind copyAtOffset: reuses version, request, size and request type, takes the
	 * new offset, and stamps createdTime.
	 */
	private Route(Route route, int i) {
		waypoints = new Placemark[0];
		extraParams = new String[0];
		stepLimit = -1;
		tag = "o";
		createdTime = System.currentTimeMillis();
		version = route.version;
		request = route.request;
		height = route.height;
		width = route.width;
		requestType = route.requestType;
		offset = i;
	}

	/**
	 * Main request constructor; it stamps createdTime so that a later read() logs the elapsed
	 * milliseconds.
	 */
	public Route(String version, Polygon request,
			int width, int height, int requestType, int sequenceId) {
		waypoints = new Placemark[0];
		extraParams = new String[0];
		stepLimit = -1;
		tag = "o";
		createdTime = System.currentTimeMillis();
		offset = 0;
		this.version = version;
		this.request = request;
		this.height = height;
		this.width = width;
		this.requestType = requestType;
		this.sequenceId = sequenceId;
	}

	/**
	 * Fixes requestType 2 and an empty version, then sorts the given waypoints.
	 */
	public Route(Placemark[] waypoints, Polygon request, int width, int height) {
		this.waypoints = new Placemark[0];
		extraParams = new String[0];
		stepLimit = -1;
		tag = "o";
		requestType = 2;
		version = "";
		this.request = request;
		this.width = width;
		this.height = height;
		this.waypoints = waypoints;
		sortWaypoints();
	}

	/**
	 * Assigns directly, without setCount's logging and state changes, and returns the new index.
	 */
	public static int setIndex(Route route, int n) {
		return route.selectedIndex = n;
	}

	/**
	 * n is a rank in descending-latitude order; the result is that waypoint's position in
	 * waypoints.
	 */
	public int indexOf(int n) {
		return this.sortedIndices[n];
	}

	public Platform getSegment(int n) {
		return this.segments[n];
	}

	public RouteItem getItem(int n) {
		return this.items[n];
	}

	public long getTimestamp(int n) {
		return this.items[n].platform.getTimeStamp();
	}

	/**
	 * A null items array or a null slot gives 0; n must still be within range.
	 */
	public int getItemValue(final int n) {
		if (this.items != null && this.items[n] != null) {
			return this.items[n].itemCount;
		}
		return 0;
	}

	public int getSegmentValue(final int n) {
		if (this.segments != null && this.segments[n] != null) {
			return this.segments[n].getPointIndex();
		}
		return 0;
	}

	/**
	 * Runs the stored-version check once per instance. With no version yet, it reads the UTF
	 * string saved under LAST_VERSION. When none is stored, it takes the running version if that
	 * sorts at or after "2.3.0" and the empty string otherwise, and needsUpgrade becomes true
	 * either way. A stored version sorting below "2.3.0" also sets needsUpgrade. The comparison is
	 * String.compareTo, character by character, so "2.2.9" sorts before "2.3.0".
	 */
	public final synchronized boolean ensureVersion() {
		if (!headerReady) {
			StorageAccess prefs = Platform.getInstance().storage();
			String currentVersion = Platform.getInstance().getVersionString();
			try {
				if (this.version == null) {
					try {
						byte existing[] = Platform.getInstance().storage().readRecord("LAST_VERSION");
						if (existing != null && existing.length > 0) {
							ByteArrayInputStream bais = new ByteArrayInputStream(existing);
							DataInputStream dis = new DataInputStream(bais);
							version = dis.readUTF();
						}
					} catch (IOException e) {
						Log.error("Upgrade", e);
					}
					if (version == null) {
						int i = Platform.getInstance().getVersionString().compareTo("2.3.0") < 0 ? 0 : 1;
						if (i != 0) {
							version = Platform.getInstance().getVersionString();
						} else {
							version = "";
						}
						needsUpgrade = true;
					} else if (version.compareTo("2.3.0") < 0) {
						needsUpgrade = true;
					} else {
						needsUpgrade = false;
					}
				}
				String oldVersion = version;
				byte record[] = prefs.readRecord("LAST_VERSION");
				// The record is rewritten with the running version, and event 12 is logged with
				// the new and old versions, whenever the known version is empty, differs from the
				// running one, or nothing is stored yet.
				if (Strings.isEmpty(version) || !version.equals(currentVersion) || record == null || record.length == 0) {
					ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream(byteStream);
					dos.writeUTF(currentVersion);
					prefs.writeFile("LAST_VERSION", byteStream.toByteArray());
					Log.log((short) 12, currentVersion != null ? currentVersion : "", version != null ? version : "");
				}
			} catch (IOException e) {
				Log.error("Upgrade", e);
			}
			// Set even after an IOException, so a failed check is not retried.
			headerReady = true;
		}
		// True means the known version is empty or differs from the running version.
		if (!Strings.isEmpty(version) && version.equals(Platform.getInstance().getVersionString())) {
			return false;
		}
		return true;
	}

	/**
	 * Length-prefixed route message: an int byte count, then the encoded bytes. Its field numbers
	 * match what read() parses, and field 5 is always written false.
	 */
	public void writeTo(DataOutput out) throws IOException {
		RecordStream rs = new RecordStream(ProtoTypes.ROUTE);
		// 1, state
		rs.putInt(1, state);
		// 2, serverAddress
		if (!Strings.isEmpty(serverAddress))
			rs.putString(2, serverAddress);
		// 3, version
		rs.putString(3, version);
		// 6, language
		if (!Strings.isEmpty(language))
			rs.putString(6, language);
		// 5, headerReady
		rs.putFlag(5, false);
		// 7, request
		rs.putRecord(7, buildRequest(getEnd(), width, height, -1));

		// Repeated field 10, one entry per extra parameter, in array order.
		for (int i = 0; i < extraParams.length; ++i) {
			rs.addString(10, extraParams[i]);
		}

		rs.putInt(11, offset);

		// Each waypoint contributes its stored proto unchanged as a repeated field 8.
		for (int i = 0; i < waypoints.length; ++i) {
			rs.addRecord(8, waypoints[i].proto);
		}

		// The summary record goes out only when at least one of query, queryHint or the resolved
		// address is non-empty; read() sets hasSummary from its presence.
		RecordStream query = new RecordStream(ProtoTypes.QUERY_SUMMARY);
		boolean dirty = false;
		if (!Strings.isEmpty(this.query)) {
			dirty = true;
			query.putString(2, this.query);
		}

		if (!Strings.isEmpty(queryHint)) {
			query.putString(7, queryHint);
			dirty = true;
		}

		String address = getAddress();
		if (!Strings.isEmpty(address)) {
			dirty = true;
			query.putString(8, address);
		}

		if (dirty) {
			rs.putRecord(9, query);
		}

		// The prefix is the encoded size, so a reader can take exactly that many bytes.
		out.writeInt(rs.byteLength());
		out.write(rs.toBytes());
	}

	/**
	 * Outgoing search request for the page at offset, asking for 10 results. request must be
	 * non-null, since its zoom level goes into the map view, and the message is length-prefixed as
	 * in writeTo.
	 */
	public void write(DataOutput out) throws IOException {
		RecordStream rs = new RecordStream(ProtoTypes.SEARCH_REQUEST);
		// 2, version
		rs.putString(2, version);
		// 1, requestType
		rs.putInt(1, requestType);
		// 4, offset
		rs.putInt(4, offset);
		// 5, int 10
		rs.putInt(5, 10);
		// 3, request
		rs.putRecord(3, buildRequest(getEnd(), width, height, request.zoom.zoomLevel));
		// 7, true
		rs.putFlag(7, true);
		// 18, true
		rs.putFlag(18, true);
		// 8, true
		rs.putFlag(8, true);
		// 17, true
		rs.putFlag(17, true);
		// 6, false
		rs.putFlag(6, false);
		// 13, true
		rs.putFlag(13, true);
		// 20, false
		rs.putFlag(20, false);
		// 12, client capabilities
		RecordStream capabilities = new RecordStream(ProtoTypes.CLIENT_CAPABILITIES);
		// Capabilities report the usable area as screen width and view height, each less 20
		// pixels. Field 3 carries a memory figure: free heap in KB divided by three and capped at
		// 100, so 150 KB free sends 50 and 600 KB sends 100.
		Formatter formatter = Formatter.getInstance();
		// 1, width
		capabilities.putInt(1, formatter.screenWidth - 20);
		// 2, height
		capabilities.putInt(2, formatter.getViewHeight(false) - 20);
		// 18, false
		capabilities.putFlag(18, false);
		// 16, 0
		capabilities.addInt(16, 0);
		// 16, 2
		capabilities.addInt(16, 2);
		// 3, memory
		capabilities.putInt(3, Math.min((int) Runtime.getRuntime().freeMemory() / 1024 / 3, 100));
		rs.putRecord(12, capabilities);
		// 16, sequenceId
		rs.putInt(16, sequenceId);
		out.writeInt(rs.byteLength());
		out.write(rs.toBytes());
	}

	/**
	 * Converts a legacy stored route into a directions response, reading the stream strictly in
	 * order. It takes one skipped byte, two UTF names each wrapped as a location entry, and three
	 * ignored UTF strings. Then comes an unsigned-byte step count, with text, an unused point and
	 * a short for each step, followed by a start point, a short count of packed delta pairs, and
	 * an optional trailing name. An EOF inside the steps, any other IOException, or running out of
	 * memory returns null.
	 */
	public static RouteResponse migrate(DataInput in, RemoteIconCache context) {
		try {
			RecordStream directions = new RecordStream(ProtoTypes.DIRECTIONS);
			in.readByte();
			directions.putInt(1, 0);
			directions.putInt(2, 0);
			RecordStream rs = new RecordStream(ProtoTypes.LOCATION);
			rs.putString(1, in.readUTF());
			RecordStream r1 = directions.newRecord(5);
			r1.putInt(6, 0);
			r1.addRecord(7, rs);
			directions.addRecord(5, r1);
			rs = new RecordStream(ProtoTypes.LOCATION);
			rs.putString(1, in.readUTF());
			RecordStream rs2 = directions.newRecord(5);
			rs2.putInt(6, 0);
			rs2.addRecord(7, rs);
			directions.addRecord(5, rs2);
			rs2 = directions.newRecord(8);
			rs = new RecordStream(ProtoTypes.TRIP);
			in.readUTF();
			in.readUTF();
			in.readUTF();
			rs.putInt(3, -1);
			// The count is unsigned, so there are 0 to 255 steps.
			int i = in.readUnsignedByte();
			for (int j = 0; j < i; j++) {
				try {
					String stepText = in.readUTF();
					// The step's point is read only to advance the stream.
					LatLng.read(in);
					int k = in.readShort();
					r1 = new RecordStream(ProtoTypes.STEP);
					r1.putString(2, stepText);
					r1.putInt(5, k);
					rs.addRecord(10, r1);
				} catch (EOFException e) {
					return null;
				}
			}

			RecordStream pointRecord = Directions.startRecord(LatLng.read(in), 1);
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			DataOutput packed = new DataOutputStream(byteStream);
			// A negative count from readShort skips the loop; each pair is copied through
			// unchanged in the two-short layout the Directions constructor decodes.
			i = in.readShort();
			for (int l = 0; l < i; l++) {
				short dX = in.readShort();
				short dY = in.readShort();
				packed.writeShort(dX);
				packed.writeShort(dY);
			}

			rs.addRecord(7, Directions.attachPoints(pointRecord, byteStream.toByteArray()));
			rs2.addRecord(9, rs);

			directions.addRecord(8, rs2);
			// The name is optional: a stream that ends before it still migrates, with an empty
			// name.
			String name = "";
			try {
				name = in.readUTF();
			} catch (EOFException e) {
				//placemark name unable to be read.
			}
			rs = new RecordStream(ProtoTypes.DIRECTIONS_RESPONSE);
			rs.putString(1, name);
			rs.putRecord(2, directions);

			return RouteResponse.read(rs, context);
		} catch (IOException e) {
			Log.error("Migrate Directions", e);
			return null;
		} catch (OutOfMemoryError e) {
			Log.error("Migrate Directions", e);
			return null;
		}
	}

	/**
	 * Writes the fields the Directions constructor reads back, then the polyline as repeated
	 * field-7 chunks. All segments but the last go out as field 10, because that constructor
	 * recreates the final arrival segment itself. points must hold at least one point.
	 */
	public void encodePoints(RecordStream rs) {
		// Field presence carries meaning: stepLimit is written only when needsUpgrade is set,
		// width only when headerReady is set, and the selection only when it is nonzero.
		if (needsUpgrade) {
			rs.putInt(2, stepLimit);
		}
		if (headerReady) {
			rs.putInt(1, width);
		}
		if (!Strings.isEmpty(serverAddress)) {
			rs.putString(6, serverAddress);
		}
		if (selectedIndex != 0) {
			rs.putInt(3, selectedIndex);
		}
		// options is written only alongside extraInfo, so it is dropped when extraInfo is null.
		if (extraInfo != null) {
			rs.putRecord(4, extraInfo);
			rs.putRecord(5, options);
		}

		// Each chunk holds a start point and the short (dX, dY) deltas that follow it.
		LatLng p1 = points[0];
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		DataOutput packed = new DataOutputStream(stream);
		try {
			for (int i = 1; i < points.length; i++) {
				int dX = 0;
				int dY = 0;
				// In mode 4 the deltas are pixel offsets at zoom 22, where small steps can still
				// exceed the short range; otherwise they are raw lat/lng units, as the reader takes them.
				if ( Directions.getMode(owner) == 4 ) {
					Projection proj = Projection.forZoom(22);
					dX = points[i].toPixelX(proj) - (points[i-1]).toPixelX(proj);
					dY = points[i].toPixelY(proj) - (points[i-1]).toPixelY(proj);
				} else {
					dX = points[i].lat - (points[i-1]).lat;
					dY = points[i].lng - (points[i-1]).lng;
				}
				if (fitsShort(dX) && fitsShort(dY)) {
					packed.writeShort(dX);
					packed.writeShort(dY);
				} else {
					// delta too large: close this chunk and start a new one at the current point
					RecordStream p1Point = Directions.startRecord(p1, Directions.getMode(owner));
					p1Point = Directions.attachPoints(p1Point, stream.toByteArray());
					rs.addRecord(7, p1Point);
					// The point that did not fit becomes the next chunk's start, so no delta is
					// written for it. Example with raw lat values 0, 100 and 50,000: the delta 100
					// is packed, but 49,900 exceeds 32,767, so the first chunk holds start 0 with
					// one delta and the second starts at 50,000.
					p1 = points[i];
					stream = new ByteArrayOutputStream();
					packed = new DataOutputStream(stream);
				}
			}
		} catch (IOException ioexception) {
			// Writes into a ByteArrayOutputStream do not throw, so nothing is handled here.
			;
		}
		// The last open chunk is always flushed, even when it holds no deltas.
		RecordStream p1Point = Directions.startRecord(p1, Directions.getMode(owner));
		p1Point = Directions.attachPoints(p1Point, stream.toByteArray());
		rs.addRecord(7, p1Point);

		for (int i = 0; i < segments.length - 1; ++i) {
			rs.addRecord(10, segments[i].record);
		}
	}

	/**
	 * Style 2 marks a step that the Directions constructor and expandItem treat as a child grouped
	 * under a collapsible row.
	 */
	public boolean isSegmentActive(int i) {
		if (segments[i].getStyle() != 2) {
			return false;
		}
		return true;
	}

	/**
	 * True when any segment record carries field 17.
	 */
	public boolean hasAlternative() {
		for (int i = 0; i < segments.length; i++) {
			if (segments[i].record.hasField(17))
				return true;
		}

		return false;
	}

	/**
	 * Once at least one segment exists, the result depends only on Platform.isRoaming; with no
	 * segments it is false.
	 */
	public boolean hasAnyPrefetch() {
		for (int i = 0; i < segments.length; i++) {
			if (Platform.isRoaming()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Without a positive stepLimit, only the page size bounds the result. Example: stepLimit 25,
	 * offset 20 and 3 waypoints leave 2, and min(2, 10) returns 2.
	 */
	public int getRemainingSteps() {
		int nContinue = Integer.MAX_VALUE;
		if (stepLimit > 0) {
			nContinue = stepLimit - (offset + waypoints.length);
		}
		return Math.min(nContinue, getMaxCount());
	}

	public void setAllFlags(boolean enabled) {
		for (int i = 0; i < waypoints.length; i++) {
			waypoints[i].enabled = enabled;
		}
	}

	/**
	 * Insertion that keeps sortedIndices in descending latitude. For waypoint i it walks the slots
	 * filled so far, and at the first slot whose waypoint has a lower latitude it places i. Each
	 * displaced index is then carried one slot down, and slot i receives the last one carried.
	 * Equal latitudes keep arrival order, and a waypoint without geometry is not compared, so it
	 * lands in the last slot at its turn. Example: latitudes 10, 30, 20 give [1, 2, 0].
	 */
	private void sortWaypoints() {
		final int ptCount = waypoints.length;
		this.sortedIndices = new int[ptCount];
		for (int i = 0; i < ptCount; i++) {
			int n4 = i;
			for (int j = 0; j <= i; j++) {
				final LatLng geo1 = this.waypoints[this.sortedIndices[j]].getGeometry();
				final LatLng geo2 = this.waypoints[i].getGeometry();
				if (j == i || (geo1 != null && geo2 != null && geo1.lat < geo2.lat)) {
					final int n5 = this.sortedIndices[j];
					this.sortedIndices[j] = n4;
					n4 = n5;
				}
			}
		}
	}

	/**
	 * Returns null as soon as any waypoint has no geometry, even when others qualify. Otherwise it
	 * collects ready overlays of kind 2 or 3, and returns null when none qualify.
	 */
	public TileSource[] getRouteNodes() {
		final Vector shapes = new Vector();
		for (int i = 0; i < this.waypoints.length; ++i) {
			final Overlay overlay = this.waypoints[i].geometry;
			if (overlay == null) {
				return null;
			}
			final int kind = overlay.getKind();
			if ((kind == 2 || kind == 3) && ((TileSource) overlay).isReady()) {
				shapes.addElement(overlay);
			}
		}
		if (shapes.size() != 0) {
			final TileSource[] map_shapes = new TileSource[shapes.size()];
			shapes.copyInto(map_shapes);
			return map_shapes;
		}
		return null;
	}

	/**
	 * Ignored for expandable items or a non-editable owner. It collapses the item at index and
	 * drops the collapsible items directly after it; the first non-collapsible item ends the run
	 * and is kept. The owner's leg selection then moves to index.
	 */
	public void removeItem(int index) {
		if (items[index].expandable || !owner.isEditable()) {
			return;
		}
		Vector itemList = new Vector();
		boolean pastSelected = false;
		for (int i = 0; i < items.length; i++) {
			RouteItem item = items[i];
			if (i == index) {
				item.collapse();
				pastSelected = true;
				itemList.addElement(item);
			} else if (pastSelected && i >= index && item.isCollapsible()) {
			} else {
				pastSelected = false;
				itemList.addElement(item);
			}
		}
		items = new RouteItem[itemList.size()];
		itemList.copyInto(items);
		Directions.selectLeg(owner, index);
	}

	/**
	 * For an expandable item on an editable owner, inserts one child row (kind 4) for each
	 * consecutive style-2 segment after the item's segment, stopping at the first other style or
	 * at the end. Depth counts from the parent: a parent at segment 3 with style-2 segments 4 and
	 * 5 gets children of depth 2 and 3.
	 */
	public void expandItem(int i) {
		if (items[i].expandable && owner.isEditable()) {
			Vector itemList = new Vector();
			for (int index = 0; index < items.length; index++) {
				RouteItem item = items[index];
				if (index == i) {
					item.expand();
					itemList.addElement(item);
					int segIndex = item.index + 1;
					while (segIndex < segments.length && segments[segIndex].getStyle() == 2) {
						Platform segment = segments[segIndex];
						// Each child is placed at its segment's point, so points must cover that
						// index.
						RouteItem child = new RouteItem(segment, segIndex, 4, segment.getPointIndex(), points[segment.getPointIndex()], Platform.getDefaultStyle());
						child.depth = segIndex - item.index + 1;
						itemList.addElement(child);
						segIndex++;
					}
				} else {
					itemList.addElement(item);
				}
			}

			items = new RouteItem[itemList.size()];
			itemList.copyInto(items);
		}
	}

	/**
	 * Parses a route message written by writeTo. Only states 0 and 3 parse the body; state 3 first
	 * blanks serverAddress and then falls through into the state-0 parsing. It returns true in
	 * every case.
	 */
	public boolean read(DataInput in) {
		RecordStream rs = Placemark.readProto(ProtoTypes.ROUTE, in);
		state = rs.getInt(1);
		serverAddress = rs.getString(2);
		switch (state) {
		case 3:
			serverAddress = "";

		case 0:
			if (rs.hasField(5)) {
				headerReady = rs.getBool(5);
			}
			if (rs.hasField(6)) {
				language = rs.getString(6);
			}
			if (rs.hasField(4)) {
				label = rs.getString(4);
			}
			if (rs.hasField(3)) {
				version = rs.getString(3);
			}
			RecordStream request = rs.getRecord(7);
			end = readLatLngFromProto(request.getRecord(1));
			width = request.getInt(2);
			height = request.getInt(3);
			hasSummary = false;
			// With a summary, the version string becomes primaryAddress and the summary's address
			// field becomes secondaryAddress, which getAddress may return instead.
			if (rs.hasField(9)) {
				hasSummary = true;
				RecordStream summary = rs.getRecord(9);
				query = Placemark.readString(summary, 2);
				queryHint = Placemark.readString(summary, 7);
				if (!Strings.isEmpty(version)) {
					primaryAddress = version;
				}
				secondaryAddress = Placemark.readString(summary, 8);
			}

			offset = rs.getInt(11);
			stepLimit = rs.hasField(13) ? rs.getInt(13) : -1;
			int count = rs.count(8);
			waypoints = new Placemark[count];
			// Field-8 entries fill waypoints in order, except for the first type-3 entry.
			boolean first = true;
			for (int i = 0; i < count; i++) {
				try {
					Placemark pt = Placemark.fromProto(rs.getRecordAt(8, i));
					if (pt.isType3()) {
						// the first such waypoint is moved to the front
						if (first) {
							// Shifts slots 0 to i-1 up by one and puts the entry at 0; pt then
							// takes the entry now in slot i, so the assignment below keeps it.
							// Example at i = 2 with [a, b]: the array becomes [x, a, b].
							for (int pos = i; pos > 0; pos--) {
								waypoints[pos] = waypoints[pos - 1];
							}
							waypoints[0] = pt;
							pt = waypoints[i];
						}
						first = false;
					} else if (pt.isType5()) {
						pt.setName(primaryAddress);
						pt.setLabel2(query);
						if (Strings.isEmpty(pt.getCity())) {
							pt.setCity(queryHint);
						}
						if (Strings.isEmpty(pt.getComment())) {
							pt.setComment(secondaryAddress);
						}
					}
					waypoints[i] = pt;
				} catch (OutOfMemoryError e) {
					Serializer.clear();
					waypoints = null;
					break;
				}
			}

			if (hasStops()) {
				sortWaypoints();
			}
			int count2 = rs.count(10);
			extraParams = new String[count2];
			for (int i = 0; i < count2; i++) {
				extraParams[i] = rs.getStringAt(10, i);
			}
			// Learns the page size once: the first summary page at offset 0 with fewer waypoints
			// than stepLimit fixes fixedLimit at that count. For example, 7 results against a
			// limit of 25 make every later summary route page by 7.
			if (fixedLimit == -1 && hasSummary && offset == 0 && waypoints.length < stepLimit) {
				fixedLimit = waypoints.length;
			}
			// With no waypoints, the route becomes state 1 and serverAddress holds error text 10.
			if (!hasStops()) {
				state = 1;
				serverAddress = Platform.getErrorMessage(10);
			}
		}
		// Only routes stamped by a request constructor log the elapsed milliseconds, as event 22.
		if (createdTime != 0L) {
			long diff = System.currentTimeMillis() - createdTime;
			Log.log((short) 22, "s", (new StringBuffer()).append("").append(diff).toString());
		}
		return true;
	}

	/**
	 * Decodes a directions record. needsUpgrade, headerReady and hasSummary are reused here as
	 * flags for a present step limit, a present width, and complete decoding. The owner's mode is
	 * reset and then taken from the first leg's start record.
	 */
	public Route(Directions directions, RecordStream rs) {
		int nPoints = 0;
		owner = directions;
		needsUpgrade = rs.hasField(2);
		stepLimit = Placemark.readIntAt(rs, 2);
		headerReady = rs.hasField(1);
		width = Placemark.readIntAt(rs, 1);
		serverAddress = Placemark.readString(rs, 6);
		selectedIndex = Placemark.readIntAt(rs, 3);
		extraInfo = rs.getRecord(4);
		options = rs.getRecord(5);
		Directions.setMode(owner, -1);

		// The first pass sizes points from each leg's point count, so the second pass writes each
		// leg into its own slice starting at idx.
		int nLegs = rs.count(7);
		for (int i = 0; i < nLegs; ++i) {
			RecordStream leg = rs.getRecordAt(7, i);
			nPoints += Directions.countPoints(leg);
		}

		points = new LatLng[nPoints];
		// index of the first point of the current leg
		int idx = 0;
		boolean complete = true;

		for (int i = 0; i < nLegs; ++i) {
			RecordStream leg = rs.getRecordAt(7, i);
			RecordStream pt = leg.getRecord(8);

			if (Directions.getMode(owner) == -1) {
				Directions.setMode(owner, Directions.readMode(pt));
			}

			int pos = idx;
			LatLng p1 = parseSegment(pt);
			points[pos++] = p1;
			// Only a pixel start record (type 4) supplies a zoom, read from its field 3; other
			// types use zoom 0.
			Projection zoom = Projection.forZoom(pt != null && Placemark.readIntAt(pt, 1) == 4 ? Placemark.readIntAt(pt.getRecord(13), 3) : 0);
			byte[] buffer = leg.getBytes(9);
			if (buffer == null) {
				buffer = new byte[0];
			}
			boolean success = true;
			DataInput buffin = new DataInputStream(new ByteArrayInputStream(buffer));
			try {
				// Reads short pairs until the buffer runs out, and EOF is the normal end of a leg.
				// Mode 4 applies each pair as a pixel offset at zoom; other modes add it directly
				// to lat and lng, so prev (1000, 2000) with pair (5, -3) gives (1005, 1997).
				do {
					int dX = buffin.readShort();
					int dY = buffin.readShort();
					LatLng prev = points[pos - 1];
					if (Directions.getMode(owner) != 4) {
						points[pos++] = new LatLng(prev.lat + dX, prev.lng + dY);
					} else {
						points[pos++] = prev.offsetBy(dX, dY, zoom);
					}
				} while (true);
			} catch (EOFException ex) {
				success = true;
			} catch (IOException ex) {
				success = false;
			}

			// Any other read failure stops decoding; start and end then stay unset and hasSummary
			// stays false.
			if (!success) {
				complete = false;
				break;
			}
			// Advances by the declared count rather than by the pairs read, so each leg starts at
			// a fixed offset.
			idx += Directions.countPoints(leg);
		}

		if (complete) {
			start = points[0];
			end = points[points.length - 1];
		}
		hasSummary = complete;

		// One segment per field-10 record plus a synthetic arrival segment at the end. The arrival
		// copies the time of the segment before it, so at least one field-10 record is needed.
		int nSegments = 1 + rs.count(10);
		segments = new Platform[nSegments];
		segmentPoints = new LatLng[nSegments];
		for (int i = 0; i < nSegments - 1; ++i) {
			segments[i] = new Platform(false, false, false, false, false, false, false, false, false, false);
			segments[i].record = rs.getRecordAt(10, i);
			// Point indices beyond the polyline are clamped to its last point.
			if (segments[i].getPointIndex() >= points.length - 1) {
				segments[i].setPointIndex(points.length - 1);
			}
			segmentPoints[i] = points[segments[i].getPointIndex()];
		}
		int idx2 = nSegments - 1;
		segments[idx2] = new Platform(false, false, false, false, false, false, false, false, false, false);
		String arrivalName;
		// Arrival name: the destination label when the leg is unset, the origin label for a direct
		// leg, and otherwise the leg's label, or its text when the label is empty.
		if (!Directions.getLeg(owner).isUnset()) {
			if (!Directions.getLeg(owner).isDirect()) {
				if (Strings.isEmpty(Directions.getLeg(owner).label)) {
					arrivalName = Directions.getLeg(owner).text;
				} else {
					arrivalName = Directions.getLeg(owner).label;
				}
			} else {
				arrivalName = Directions.getOriginLabel();
			}
		} else {
			arrivalName = Directions.getDestinationLabel();
		}
		segments[idx2].setName(arrivalName);
		segments[idx2].setPointIndex(points.length - 1);
		if (!Strings.isEmpty(Directions.getLeg(owner).description)) {
			segments[idx2].setLabel(Directions.getLeg(owner).description);
		}
		segments[idx2].setTime(segments[nSegments - 2].getTime());

		// end stays null when decoding was incomplete.
		segmentPoints[idx2] = end;
		RouteItem item = null;
		Vector itemsVect = new Vector();
		// Builds display rows, skipping unusable segments. A non-style-2 segment first flushes any
		// pending group, naming it after this segment's suffix. It then adds a kind-1 row, plus a
		// kind-2 row at the next segment's point when editable, or a kind-3 row for the last
		// segment. Style-2 segments add their distance and duration into a group row: read-only
		// owners emit one row per segment, while editable owners merge a run into one collapsed
		// row of depth 1.
		for (int k = 0; k < segments.length; k++) {
			Platform seg = segments[k];
			int pIdx = seg.getPointIndex();
			if (!seg.isUsable()) {
				continue;
			}
			if (seg.getStyle() != 2) {
				if (item != null) {
					item.platform.setName(segments[k].getSuffix());
					itemsVect.addElement(item);
					item = null;
				}
				if (k != segments.length - 1) {
					itemsVect.addElement(new RouteItem(seg, k, 1, pIdx, points[pIdx], Platform.getDefaultStyle()));
					if (owner.isEditable()) {
						int nextPt = segments[k + 1].getPointIndex();
						itemsVect.addElement(new RouteItem(seg, k, 2, nextPt, points[nextPt], Platform.getDefaultStyle()));
					}
				} else {
					itemsVect.addElement(new RouteItem(seg, k, 3, pIdx, points[pIdx], Platform.getDefaultStyle()));
				}
			} else {
				if (item == null) {
					// Kind 0 for a read-only owner, 4 for an editable one.
					item = new RouteItem(seg, k, !owner.isEditable() ? 0 : 4, pIdx, points[pIdx], Platform.getDefaultStyle());
					if (owner.isEditable()) {
						item.depth = 1;
					}
				}
				item.distance += segments[k].getDistance();
				item.duration += segments[k].getDuration();
				if (!owner.isEditable()) {
					itemsVect.addElement(item);
					item = null;
				} else {
					item.collapse();
				}
			}
		}

		items = new RouteItem[itemsVect.size()];
		itemsVect.copyInto(items);
	}

	// a search result as Dialog sends it on
	public boolean handled;
}
