package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * A placemark, backed by a protocol buffer record.
 */
public final class Placemark extends ScreenListener implements Tagged {

	private static final char[] hexDigits = new char[] {
		'0', '1', '2', '3', '4', '5', '6', '7',
		'8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
		};

	/** Custom keys attached to this placemark; not serialized. */
	private Hashtable shortKeys;

	public RecordStream proto;

	/**
	 * Type of point.
	 */
	public byte type;

	public Overlay geometry;

	public BitmapImage style;

	public boolean enabled;

	/**
	 * Skip the given number of bytes of the input.
	 */
	public static void skipBytes(DataInput input, int length) {
		try {
			if (length < 0) {
				throw new IllegalArgumentException();
			}
			if (length > 0) {
				byte[] buf = new byte[Math.min(2048, length)];
				while (length > 0) {
					int chunk = Math.min(length, buf.length);
					length -= chunk;
					input.readFully(buf, 0, chunk);
				}
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public static void closeQuietly(InputStream input) {
		try {
			if (input != null) {
				input.close();
			}
		} catch (IOException ex) {
			// ignored
		}
	}

	private static void closeOutputQuietly(OutputStream output) {
		try {
			output.close();
		} catch (IOException ex) {
			// ignored
		}
	}

	public final String getDisplayName() {
		return getName();
	}

	public final String getPhoneDigits() {
		return digitsOnly(getAddressLine());
	}

	public final boolean isFlagged() {
		return hasFlagField(proto);
	}

	public final String getFirstNumber() {
		return readStringSub(4, 0, proto);
	}

	public final String getSecondNumber() {
		return readStringSub(4, 1, proto);
	}

	public final String getPhotoUrl() {
		return readString(proto, 24);
	}

	public final String getIconUrl() {
		return readString(proto, 23);
	}

	public final String getAddressLine() {
		return readString(proto, 11);
	}

	public final String getComment() {
		return readString(findExtras(), 8);
	}

	public final String getCity() {
		return readString(findExtras(), 7);
	}

	public final int getCount() {
		return readIntAt(findExtras(), 9);
	}

	public final long getExpires() {
		return readOptionalLong(proto, 119);
	}

	public final long getTimestamp() {
		return getExpires();
	}

	/**
	 * Whether the marker is drawn centred on its point: never, as every marker ScreenBase.paintItem
	 * draws (a pin, or an image standing on its point) stands above it.
	 */
	public final boolean isMarked() {
		return false;
	}

	/**
	 * Whether the focused placemark shows its popup although its type is 0: when it carries
	 * something to show.
	 */
	public final boolean hasPopup() {
		return isComplete();
	}

	public final void setLabel(String label) {
		proto.setString(2, label);
	}

	/**
	 * Serialize in binary format: the record size followed by the record.
	 */
	public final void write(DataOutput output) {
		try {
			output.writeInt(proto.getDataSize());
			output.write(proto.toBytes());
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public final String getStreet() {
		return readStringAt(proto, 70, 73);
	}

	public final String getPostalCode() {
		return readStringAt(proto, 70, 72);
	}

	public final String getRegion() {
		return readStringAt(proto, 70, 116);
	}

	public final String getCountry() {
		return readStringAt(proto, 70, 71);
	}

	public final String getTitle() {
		return readStringAt(proto, 70, 115);
	}

	public static Placemark fromProto(RecordStream record) {
		return new Placemark(record);
	}

	/**
	 * Get the category. Null-safe, returns "".
	 */
	public final String getCategory() {
		return readString(findExtras(), 2);
	}

	public final String getLink() {
		return readStringAt(proto, 90, 92);
	}

	/**
	 * The optional alternate link. Null-safe, returning "".
	 */
	public final String getAltLink() {
		return readStringAt(proto, 90, 93);
	}

	private RecordStream ensureExtras() {
		if (!proto.has(90)) {
			RecordStream extras = new RecordStream(null);
			proto.setRecord(90, extras);
		}
		RecordStream placemark = proto.getRecord(90);
		if (!placemark.has(94)) {
			placemark.setRecord(94, new RecordStream(null));
		}
		return placemark.getRecord(94);
	}

	private RecordStream findExtras() {
		RecordStream placemark = (proto != null && proto.has(90)
				? proto.getRecord(90) : null);
		return placemark != null && placemark.has(94)
				? placemark.getRecord(94) : null;
	}

	public static String readStringAt(RecordStream rs, int outer, int inner) {
		try {
			RecordStream sub = rs != null && rs.has(outer) ? rs.getRecord(outer) : null;
			return readString(sub, inner);
		} catch (ClassCastException ex) {
			return "";
		}
	}

	public static int readIntAt(RecordStream rs, int field) {
		try {
			if (rs != null && rs.has(field)) {
				return rs.getInt(field);
			}
			return 0;
		} catch (IllegalArgumentException | ClassCastException ex) {
			return 0;
		}
	}

	public static long readLong(RecordStream rs, int field) {
		try {
			if (rs != null && rs.has(field)) {
				return rs.getLong(field);
			}
		} catch (IllegalArgumentException ex) {
			return 0L;
		} catch (ClassCastException ex) {
		}
		return 0L;
	}

	/**
	 * Like readLong(), but returns -1 when the field is missing or invalid.
	 */
	public static long readOptionalLong(RecordStream rs, int field) {
		try {
			if (rs != null && rs.has(field)) {
				return rs.getLong(field);
			}
		} catch (IllegalArgumentException ex) {
			return -1;
		} catch (ClassCastException ex) {
		}
		return -1;
	}

	public static String readString(RecordStream rs, int field) {
		try {
			if (rs != null && rs.has(field)) {
				return rs.getString(field);
			}
		} catch (ClassCastException ex) {
		}
		return "";
	}

	private static String nullToEmpty(String s) {
		return s != null ? s : "";
	}

	public final String getName() {
		if (proto.getCount(18) > 0) {
			RecordStream nonmap = proto.getRecordAt(18, 0);
			return nonmap.getString(19);
		} else
			return "";
	}

	public static String readStringSub(int from, int index, RecordStream rs) {
			return rs.getCount(from) > index ? rs.getStringAt(from, index) : "";
	}

	public final LatLng getGeometry() {
		Overlay obj = geometry;
		return obj != null ? obj.getCell() : null;
	}

	/**
	 * Low level method that allows to find out if a custom key is part of this
	 * placemark.
	 */
	public final boolean hasKey(short key) {
		return shortKeys != null && shortKeys.containsKey(new Short(key));
	}

	/**
	 * Low level method that lets the user create a custom key. The key is only
	 * valid in the {@link Placemark} context and not serialized.
	 */
	public final void markKey(short key) {
		if (shortKeys == null)
			shortKeys = new Hashtable();

	shortKeys.put(new Short(key),"");
	}

	public final String getTitleOrDefault() {
		String title = getName();
		String comment = getComment();
	if (isGoogleMapsUrl(title) && !Strings.isEmpty(comment)) {
		return getHostPart(comment);
	} else
		return getHostPart(title);
	}

	/**
	 * Determine whether the placemark carries any displayable content.
	 */
	public final boolean isComplete() {
		if (isSpecialType()) {
			if (!Strings.isEmpty(getAltLink())
					|| !Strings.isEmpty(getCity())
					|| !Strings.isEmpty(getName())) {
				return true;
			}
		} else {
			if (!Strings.isEmpty(getName())
					|| !Strings.isEmpty(getIconUrl())) {
				return true;
			}
			getSubPlatforms();
			if (getSubPlatforms().length > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The first phone number, or the link if there is none.
	 */
	public final String getDisplayLabel() {
		return Strings.isEmpty(getFirstNumber())
		? getLink()
		: getFirstNumber();
	}

	/**
	 * The numeric map tile zoom value at which this item should become
	 * visible.
	 */
	public final int getMinZoom() {
	return style != null ? style.getHeight() : Formatter.getInstance().getMinZoom(type);
	}

	/**
	 * The numeric map tile zoom value at which this item should stop being
	 * rendered.
	 */
	public final int getMaxZoom() {
	return style != null ? style.getWidth() : Formatter.getInstance().getMaxZoom(type);
	}

	public final boolean isType6() {
		return proto.getInt(1) == 6 ? true : false;
	}

	public final boolean isType0() {
		return proto.getInt(1) == 0 ? true : false;
	}

	public final boolean hasStyle() {
		return style != null;
	}

	/**
	 * Determine whether a URL looks like a Google Maps link.
	 */
	public static boolean isGoogleMapsUrl(String url) {
		return (!Strings.isEmpty(url) && (url.indexOf(".google.") < 15)
				&& (url.indexOf("/gmf/") != -1));
	}

	private static boolean hasFlagField(RecordStream rs) {
		return rs.has(123) && rs.getBool(123);
	}

	public final boolean isSecondaryFlagged() {
		return proto.has(126) && proto.getBool(126);
	}

	public final int getCount118() {
		if (proto.has(118)) {
			RecordStream rating = proto.getRecord(118);
			if (rating.has(4)) {
				return rating.getInt(4);
			}
		}
		return 0;
	}

	public final boolean hasCount118() {
		if (proto.has(118)) {
			RecordStream rating = proto.getRecord(118);
			if (rating.has(1) && rating.getInt(1) > 0) {
				return true;
			}
		}
		return false;
	}

	public final boolean isType5() {
		return proto.getInt(1) == 5 ? true : false;
	}

	public final boolean isType1() {
		return proto.getInt(1) == 1 ? true : false;
	}

	public final boolean isType3() {
		return proto.getInt(1) == 3 ? true : false;
	}

	public final boolean isType2() {
		return proto.getInt(1) == 2 ? true : false;
	}

	public final boolean isSpecialType() {
		return isType5() || isType2();
	}

	public static byte[] encodeUtf8(String s) {
		byte[] bytes = new byte[writeUtf8(s, null, 0)];
		writeUtf8(s, bytes, 0);
		return bytes;
	}

	public final String[] getSimpleLocationTextPair() {
	return new String[] {
	getGeometry().toString(),
	getLocationText()
	};
	}

	public Placemark(Overlay geometry, String label, byte type) {
	this(geometry, label, null, null, null, type);
	}

	public Placemark(Overlay geometry,
			String label, String firstNumber, String secondNumber,
			String addressLine, byte type) {

		this(geometry,label,firstNumber,secondNumber,addressLine,type,
				null, null, null,
				new Platform[0]);
	}

	/**
	 * Read a placemark from the compact binary format.
	 */
	public static Placemark readCompact(DataInput input) {
		try {
			String label = input.readUTF();
			LatLng cell = LatLng.read(input);
			String firstNumber = input.readUTF();
			String secondNumber = input.readUTF();
			String addressLine = input.readUTF();
			input.readByte();
			input.readUTF();
			input.readUTF();
			Placemark placemark = new Placemark(cell, label, firstNumber, secondNumber, addressLine, (byte) 1);
			placemark.type = 6;
			return placemark;
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public final byte getType() {
		return type;
	}

	public static String getPhoto() {
		return (String) null;
	}

	public static Placemark create(LatLng cell, String label) {
		return new Placemark(cell, label, (byte) 6);
	}

	public final void setLabel2(String label2) {
		if (!Strings.isEmpty(label2)) {
			ensureExtras().setString(2, label2);
		}
	}

	public final void setCity(String city) {
		if (!Strings.isEmpty(city)) {
			ensureExtras().setString(7, city);
		}
	}

	public final void setComment(String comment) {
		if (!Strings.isEmpty(comment)) {
			ensureExtras().setString(8, comment);
		}
	}

	public final void setName(String name) {
		if (!Strings.isEmpty(name)) {
			RecordStream nonmap = new RecordStream(null);
			nonmap.setString(19, name);
			proto.addRecord(18, nonmap);
		}
	}

	/**
	 * Read a record preceded by its length. A negative length marks a record
	 * that has to be read through a decoding stream.
	 */
	public static RecordStream readProto(ProtoType protoType, DataInput input) {
		try {
			RecordStream record = new RecordStream(protoType);
			int length = input.readInt();
			InputStream in = new LimitedInputStream((InputStream) input, Math.abs(length));
			if (length < 0) {
				in = new DecodingInputStream(in);
			}
			record.read(in);
			if (in.read() != -1) {
				throw new IOException();
			}
			return record;
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Read the whole stream into a byte array and close it.
	 */
	public static byte[] toByteArray(InputStream input) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream(32);
			try {
				byte[] buf = new byte[512];
				for (int j; (j = input.read(buf)) != -1;) {
					baos.write(buf, 0, j);
				}
			} finally {
				closeOutputQuietly(baos);
			}
			return baos.toByteArray();
		} catch (Throwable t) {
			throw rethrow(t);
		} finally {
			closeQuietly(input);
		}
	}

	/**
	 * The label; if not set, falls back to a phone number or the link.
	 */
	public final String getLabel() {
		String label = proto.has(2) ? proto.getString(2) : "";
		if (Strings.isEmpty(label)) {
			if (isSpecialType()) {
				return getDisplayLabel();
			}
			label = getFirstNumber();
			String second = getSecondNumber();
			if (!Platform.prefersSecondNumber() ? label.equals("") : !second.equals("")) {
				return second;
			}
		}
		return label;
	}

	public Placemark(Overlay geometry, String label, String firstNumber, String secondNumber,
			String addressLine, byte type, String name, String iconUrl, String photoUrl,
			Platform[] platforms) {
		this.proto = new RecordStream(ProtoTypes.PLACEMARK);
		this.proto.setString(2, nullToEmpty(label));
		RecordStream geometryProto;
		if (geometry != null) {
			geometryProto = new RecordStream(ProtoTypes.GEOMETRY);
			try {
				switch (geometry.getGeometryType()) {
					case 1:
						geometryProto.setInt(1, 1);
						geometryProto.setRecord(2, Route.toLatLngMessage((LatLng) geometry));
						break;
					case 2:
						geometryProto.setInt(1, 2);
						geometryProto.setRecord(3, ((Polygon) geometry).encode());
						break;
					case 3:
						geometryProto.setInt(1, 3);
						geometryProto.setRecord(7, ((Region) geometry).write());
						break;
					case 4:
						geometryProto.setInt(1, 4);
						geometryProto.setRecord(13, Route.buildLatLngRequest((LatLng) geometry));
						break;
					default:
						break;
				}
			} catch (IOException ex) {
				Log.error("PROTO", ex);
			}
		} else {
			geometryProto = null;
		}
		this.proto.setRecord(3, geometryProto);
		this.geometry = geometry;
		this.proto.addString(4, nullToEmpty(firstNumber));
		this.proto.addString(4, nullToEmpty(secondNumber));
		this.proto.setString(11, nullToEmpty(addressLine));
		if (!Strings.isEmpty(name)) {
			RecordStream nonmap = new RecordStream(null);
			nonmap.setString(19, name);
			this.proto.addRecord(18, nonmap);
		}
		if (!Strings.isEmpty(iconUrl)) {
			this.proto.setString(23, iconUrl);
		}
		if (!Strings.isEmpty(photoUrl)) {
			this.proto.setString(24, photoUrl);
		}
		// map the placemark type to the stored kind
		int kind;
		switch (type) {
			case 1:
				kind = 0;
				break;
			case 2:
				kind = 4;
				break;
			case 10:
				kind = 1;
				break;
			case 11:
				kind = 2;
				break;
			case 12:
				kind = 3;
				break;
			case 14:
				kind = 6;
				break;
			case 15:
				kind = 0;
				this.proto.setBool(123, true);
				break;
			default:
				kind = 0;
				break;
		}
		this.proto.setInt(1, kind);
		this.proto.setBool(22, type != 0);
		for (int i = 0; i < platforms.length; i++) {
			this.proto.addRecord(12, platforms[i].toProto());
		}
		this.type = type;
	}

	private Placemark(RecordStream proto) {
		this.proto = proto;
		RecordStream geometryProto = proto.getRecord(3);
		Overlay overlay;
		if (geometryProto == null) {
			overlay = null;
		} else {
			try {
				switch (geometryProto.getInt(1)) {
					case 1:
						overlay = Route.readLatLngFromProto(geometryProto.getRecord(2));
						break;
					case 2:
						overlay = Polygon.fromPacket(geometryProto.getRecord(3));
						break;
					case 3:
						overlay = Region.fromRecord(geometryProto.getRecord(7));
						break;
					case 4:
						overlay = Route.parseLatLng3(geometryProto.getRecord(13));
						break;
					case 5:
						overlay = Route.readPoint(geometryProto.getRecord(14));
						break;
					default:
						throw new IOException("Unsupported Geometry");
				}
			} catch (IOException ex) {
				Log.error("PROTO", ex);
				overlay = null;
			}
		}
		geometry = overlay;
		// the first platform of type 0 supplies the style image
		Platform[] platforms = getPlatforms();
		for (int i = 0; i < platforms.length; i++) {
			if (platforms[i].type != 0) {
				continue;
			}
			try {
				byte[] data = platforms[i].data;
				if (data != null) {
					style = Platform.getRuntime().getImageFactory().createImage(data, 0, data.length);
				}
			} catch (RuntimeException ex) {
				Log.error("PROTO", ex);
			}
			break;
		}
		if (proto.getBool(22)) {
			switch (proto.getInt(1)) {
				case 0:
					if (!hasFlagField(proto)) {
						type = 1;
						return;
					}
					type = 15;
					return;
				case 1:
					type = 10;
					return;
				case 2:
				case 5:
					type = 11;
					return;
				case 3:
					type = 12;
					return;
				case 4:
					type = 2;
					return;
				case 6:
					type = 14;
					return;
				default:
					type = 1;
					return;
			}
		}
		type = 0;
	}

	/**
	 * Read a placemark in one of the stored formats, selected by the item type.
	 */
	public static Placemark readTyped(DataInput input, short itemType) {
		try {
			if (itemType == 1025) {
				LatLng cell = LatLng.read(input);
				input.readUTF();
				input.readUTF();
				String description = input.readUTF();
				byte type = input.readByte();
				String marker = Strings.format(Platform.getString(20), "");
				int markerIndex = description.indexOf(marker);
				String addressLine;
				if (markerIndex != -1) {
					int start = markerIndex + marker.length();
					addressLine = description.substring(start, description.indexOf(31, start) - 1);
				} else {
					addressLine = "";
				}
				int directionsIndex = description.indexOf("dirto:");
				String directions;
				if (directionsIndex != -1) {
					int start = directionsIndex + "dirto:".length();
					directions = description.substring(start, description.indexOf(31, start));
				} else {
					directions = "";
				}
				int separator = directions.indexOf(", ");
				String secondNumber = null;
				String firstNumber;
				if (separator != -1) {
					firstNumber = directions.substring(0, separator);
					secondNumber = directions.substring(separator + 2);
				} else {
					firstNumber = directions;
				}
				Placemark placemark = new Placemark(cell, "", firstNumber, secondNumber, addressLine, type);
				if (placemark.type >= 8) {
					input.readUTF();
					input.readByte();
					input.readByte();
					input.readByte();
					input.readByte();
				}
				return placemark;
			}
			if (itemType == 1026) {
				String label = input.readUTF();
				Overlay geometry;
				switch (input.readByte()) {
					case 1:
						geometry = LatLng.read(input);
						break;
					case 2:
						geometry = Polygon.readPath(input);
						break;
					case 3:
						geometry = Region.fromStream(input);
						break;
					case 4:
						geometry = Route.readLatLng(input);
						break;
					default:
						throw new IOException("Unsupported Geometry");
				}
				String firstNumber = input.readUTF();
				String secondNumber = input.readUTF();
				input.readUTF();
				input.readUTF();
				input.readUTF();
				input.readUTF();
				input.readUTF();
				String addressLine = input.readUTF();
				byte type = input.readByte();
				if (type == 8 || type == 9) {
					type = 1;
				}
				String name = input.readUTF();
				String iconUrl = input.readUTF();
				String photoUrl = input.readUTF();
				int platformCount = input.readUnsignedShort();
				Platform[] platforms = new Platform[platformCount];
				for (int i = 0; i < platformCount; i++) {
					String platformName = input.readUTF();
					String platformUrl = input.readUTF();
					int attributeCount = input.readUnsignedShort();
					Hashtable attributes = new Hashtable();
					String[] keys = new String[attributeCount];
					for (int j = 0; j < attributeCount; j++) {
						attributes.put(keys[j] = input.readUTF(), input.readUTF());
					}
					platforms[i] = new Platform(platformName, platformUrl, attributes, keys);
				}
				if (type == 12) {
					input.readUTF();
					input.readUTF();
					input.readUTF();
					int length = input.readInt();
					if (length > 0) {
						input.readFully(new byte[length]);
					}
				}
				return new Placemark(geometry, label, firstNumber, secondNumber, addressLine, type,
						name, iconUrl, photoUrl, platforms);
			}
			RecordStream record = new RecordStream(ProtoTypes.PLACEMARK);
			int length = input.readInt();
			record.read((InputStream) input, length);
			return fromProto(record);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Decode a URL expressed using standard web conventions.
	 */
	public static String urlDecode(String s) {
		try {
			int length = s.length();
			int count = 0;
			byte[] bytes = new byte[length];
			try {
				for (int i = 0; i < length; i++) {
					char c = s.charAt(i);
					switch (c) {
						case '%':
							if (s.length() < i + 3) {
								throw new IOException(new StringBuffer().append("bad URL: ").append(s).toString());
							}
							bytes[count++] = (byte) Integer.parseInt(s.substring(i + 1, i + 3), 16);
							i += 2;
							break;
						case '+':
							bytes[count++] = 32;
							break;
						default:
							bytes[count++] = (byte) c;
							break;
					}
				}
			} catch (NumberFormatException ex) {
				throw new IOException(ex.getMessage());
			}
			return decodeUtf8(bytes, 0, count, true);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public final String getBreadcrumb() {
		if (proto.has(90)) {
			RecordStream extras = proto.getRecord(90);
			StringBuffer sb = new StringBuffer();
			int n = extras.getCount(91);
			if (n > 0) {
				for (int i = 0; i < n; i++) {
					sb.append(extras.getStringAt(91, i));
					if (i != n - 1) {
						sb.append(" > ");
					}
				}
			}
			return sb.toString();
		}
		return null;
	}

	/**
	 * Resolve a possibly relative link against a base URL.
	 */
	public static String resolveUrl(String base, String link) {
		if (!Strings.isEmpty(base)) {
			int colon = link.indexOf(58);
			if (colon <= 1 || colon >= 7) {
				if (!link.startsWith("//")) {
					int hash = base.indexOf(35);
					int query = base.indexOf(63);
					if (hash != -1 || query != -1) {
						if (hash != -1 && query != -1) {
							hash = Math.min(hash, query);
						} else if (hash == -1) {
							hash = query;
						}
						base = base.substring(0, hash);
					}
					int schemeEnd = base.indexOf(58);
					if (link.startsWith("/")) {
						int pathStart = base.indexOf(47, schemeEnd + 3);
						StringBuffer sb = new StringBuffer();
						if (pathStart != -1) {
							base = base.substring(0, pathStart);
						}
						return sb.append(base).append(link).toString();
					}
					int lastSlash = base.lastIndexOf(47);
					if (lastSlash > schemeEnd + 2) {
						return new StringBuffer().append(base.substring(0, lastSlash + 1)).append(link).toString();
					}
					return new StringBuffer().append(base).append('/').append(link).toString();
				}
				int slashes = base.indexOf("//");
				StringBuffer sb = new StringBuffer();
				if (slashes != -1) {
					base = base.substring(0, slashes);
				}
				return sb.append(base).append(link).toString();
			}
		}
		return link;
	}

	/**
	 * Extract the host part of a link.
	 */
	public static String getHostPart(String url) {
		if (!Strings.isEmpty(url)) {
			final String http = "http://";
			if (url.toLowerCase().startsWith(http)) {
				url = url.substring(http.length());
			}
			char[] stops = new char[]{'/', '#', '?'};
			for (int i = 0; i < stops.length; i++) {
			int j = url.indexOf(stops[i]);
			if (j != -1) {
				url = url.substring(0, j);
			}
			}
			return url;
		} else {
			return "";
		}
	}

	public static String digitsOnly(String text) {
		if (!Strings.isEmpty(text)) {
		StringBuffer buf = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
		char c= text.charAt(i);
		if (Character.isDigit(c) || (c == '+')) {
			buf.append(c);
		}
		}
		return buf.toString();
		} else {
		return "";
		}
	}

	/**
	 * Encode a string for use in a URL query.
	 */
	public static String urlEncode(String s) {
		byte[] bytes = encodeUtf8(s);
		int length = bytes.length;
		StringBuffer sb = new StringBuffer(length);
		for (int i = 0; i < length; i++) {
			byte b = bytes[i];
			if (65 <= b && b <= 90 || 97 <= b && b <= 122 || 48 <= b && b <= 57 || b == 45 || b == 95 || b == 46
					|| b == 33 || b == 126 || b == 42 || b == 39 || b == 40 || b == 41) {
				sb.append((char) b);
			} else if (b != 32) {
				sb.append('%');
				sb.append(hexDigits[b >> 4 & 0xf]);
				sb.append(hexDigits[b & 0xf]);
			} else {
				sb.append('+');
			}
		}
		return sb.toString();
	}

	/**
	 * Decode UTF-8 bytes. In lenient mode malformed sequences are accepted.
	 */
	public static String decodeUtf8(byte[] bytes, int start, int end, boolean lenient) {
		StringBuffer sb = new StringBuffer(end - start);
		while (true) {
			int pos = start;
			if (pos >= end) {
				return sb.toString();
			}
			start = pos + 1;
			int lead = bytes[pos] & 0xff;
			if (lead > 127) {
				if (lead < 245) {
					int extra = 1;
					int minValue = 128;
					int limit = 224;
					int mask = 31;
					while (lead >= limit) {
						limit = limit >> 1 | 0x80;
						int shift;
						if (extra != 1) {
							shift = 5;
						} else {
							shift = 4;
						}
						minValue <<= shift;
						mask >>= 1;
						extra++;
					}
					int value = lead & mask;
					for (int i = 0; i < extra; i++) {
						value <<= 6;
						if (start < end) {
							if (!lenient && (bytes[start] & 0xc0) != 128) {
								throw new IllegalArgumentException("Invalid UTF8");
							}
							value |= bytes[start] & 0x3f;
							start++;
						} else if (!lenient) {
							throw new IllegalArgumentException("Invalid UTF8");
						}
					}
					if (!lenient && value < minValue || value >= 55296 && value <= 57343) {
						throw new IllegalArgumentException("Invalid UTF8");
					}
					if (value > 65535) {
						int offset = value - 65536;
						sb.append((char) (offset >> 10 | 0xd800));
						sb.append((char) (0xdc00 | offset & 0x3ff));
						continue;
					}
					sb.append((char) value);
					continue;
				}
				if (lenient) {
					sb.append((char) lead);
					continue;
				}
				throw new IllegalArgumentException("Invalid UTF8");
			}
			sb.append((char) lead);
		}
	}

	/**
	 * Write the UTF-8 form of a string at the given offset and return the end
	 * offset. With a null array only the length is computed.
	 */
	public static int writeUtf8(String s, byte[] bytes, int offset) {
		int length = s.length();
		for (int i = 0; i < length; i++) {
			int c = s.charAt(i);
			if (c >= 55296 && c <= 57343 && i + 1 < length) {
				char next = s.charAt(i + 1);
				if ((next & 0xfc00 ^ c & 0xfc00) == 1024) {
					i++;
					int low;
					if ((next & 0xfc00) == 55296) {
						low = c;
						c = next;
					} else {
						low = next;
					}
					c = ((c & 0x3ff) << 10 | low & 0x3ff) + 65536;
				}
			}
			if (c > 127) {
				if (c > 2047) {
					if (c > 65535) {
						if (bytes != null) {
							bytes[offset] = (byte) (0xf0 | c >> 18);
							bytes[offset + 1] = (byte) (0x80 | c >> 12 & 0x3f);
							bytes[offset + 2] = (byte) (0x80 | c >> 6 & 0x3f);
							bytes[offset + 3] = (byte) (0x80 | c & 0x3f);
						}
						offset += 4;
					} else {
						if (bytes != null) {
							bytes[offset] = (byte) (0xe0 | c >> 12);
							bytes[offset + 1] = (byte) (0x80 | c >> 6 & 0x3f);
							bytes[offset + 2] = (byte) (0x80 | c & 0x3f);
						}
						offset += 3;
					}
				} else {
					if (bytes != null) {
						bytes[offset] = (byte) (0xc0 | c >> 6);
						bytes[offset + 1] = (byte) (0x80 | c & 0x3f);
					}
					offset += 2;
				}
			} else {
				if (bytes != null) {
					bytes[offset] = (byte) c;
				}
				offset++;
			}
		}
		return offset;
	}

	public final String toString() {
		StringBuffer sb = new StringBuffer();
		LatLng cell = getGeometry();
		if (cell != null) {
			sb.append(cell.toString());
		}
		sb.append(":");
		sb.append(getLabel());
		sb.append(":");
		if (getFirstNumber() != null) {
			sb.append(getFirstNumber());
		}
		sb.append(":");
		if (getFirstNumber() != null) {
			sb.append(getSecondNumber());
		}
		return sb.toString();
	}

  public final String getLocationText() {
    RecordStream extras = proto;
    String freeform = readStringSub(4, 0, extras);
    String city = readStringSub(4, 1, extras);

    StringBuffer dest = new StringBuffer();
	if (!Strings.isEmpty(freeform)) {
	dest.append(freeform);
	}
	if (!Strings.isEmpty(city)) {
	if (dest.length() > 0) {
	dest.append(", ");
	}
	dest.append(city);
	}
	return dest.toString();
  }

	/**
	 * Build the rating text: five symbols for the score, followed by the
	 * number of ratings.
	 */
	public final String getRatingText() {
		RecordStream rating = proto.getRecord(118);
		StringBuffer sb = new StringBuffer();
		if (rating.has(1)) {
			int score = rating.getInt(1);
			for (int i = 0; i < 5; i++) {
				sb.append('\u0001');
				if (score < 750) {
					if (score < 250) {
						sb.append('\ued21');
					} else {
						sb.append('\ued20');
					}
				} else {
					sb.append('\ued1f');
				}
				score -= 1000;
			}
		}
		int total = 0;
		if (rating.has(5)) {
			for (int i = 0; i < 5; i++) {
				total += rating.getIntAt(5, i);
			}
		}
		if (total > 0) {
			if (sb.length() > 0) {
				sb.append(" - ");
			}
			if (total != 1) {
				sb.append(Strings.format(Platform.getString(306), new String[]{Integer.toString(total)}));
			} else {
				sb.append(Platform.getString(307));
			}
		}
		return sb.toString();
	}

	public final Platform[] getSubPlatforms() {
		int count = proto.getCount(12);
		Platform[] ret = new Platform[count];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = Platform.fromSubProto(proto.getRecordAt(12, i));
		}
		return ret;
	}

	public final Platform[] getPlatforms() {
		int count = proto.getCount(100);
		Platform[] ret = new Platform[count];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = Platform.fromProto(proto.getRecordAt(100, i));
		}
		return ret;
	}

	/**
	 * Throws a checked exception without declaring it.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
