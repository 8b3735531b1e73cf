/*
 * Icon list record that writes itself as a length-prefixed RecordStream and shows each entry as
 * one icon character from RemoteIconCache.
 */
package unnamed;

import java.io.DataOutput;
import java.io.IOException;

public final class IconListRecord extends Directions {

	public IconListRecord(final RemoteIconCache icons) {
		super(icons);
	}

	public IconListRecord(ScreenHost nodeMap, final RemoteIconCache icons) {
		super(nodeMap, icons);
	}

	/**
	 * Writes either a time record (local offset in minutes, seconds since the epoch) plus level,
	 * or the raw payload plus payloadLevel when one is set. Field 8 appears only when extra is
	 * non-zero.
	 */
	public void writeTo(final DataOutput output) throws IOException {
		RecordStream data = newRecord(1);
		if (payload == null) {
			if (timestamp != null) {
				RecordStream time = new RecordStream(ProtoTypes.TIME_RECORD);
				time.setInt(2, TimeFormat.currentOffset()/60000);
				time.setLong(1, timestamp.getTime() / 1000);
				data.setRecord(3, time);
				data.setInt(4, level);
			}
		} else {
			data.setBytes(3, payload);
			data.setInt(4, payloadLevel);
		}
		data.setBytes(6, getPayload());
		if (extra != 0) {
			data.setInt(8, extra);
		}
		output.writeInt(data.size());
		output.write(data.toBytes());
	}

	public int getType() {
		return -1;
	}

	public int getFormat() {
		return 3;
	}

	public String describe(int offset, RemoteIconCache icons) {
		return describe(offset, icons, true);
	}

	/**
	 * Hidden entries render empty unless caret is set. Current and blank entries get fixed
	 * characters, and every other entry gets the cache character for its index id.
	 */
	public String describe(final int offset, final RemoteIconCache icons, final boolean caret) {
		RouteItem item = (RouteItem) getEntry(offset);
		if (item.isHidden() && !caret) {
			return "";
		}
		if (item.isCurrent()) {
			return Formatter.format('e');
		}
		if (item.isBlank()) {
			return Formatter.format((char) 0XED17);
		}
		char chr = icons.getChar(getIndex(offset));
		return Formatter.format(chr);
	}

	/**
	 * Carries over timestamp, level and flags, and carries label and owner only when the record is
	 * active.
	 */
	public IconListRecord copy() {
		IconListRecord record = new IconListRecord(getScreen(), cache);
		record.timestamp = timestamp;
		record.level = level;
		record.flags = flags;
		if (isActive()) {
			record.setLabel(getLabel());
			record.setOwner(index, owner);
		}
		return record;
	}

}
