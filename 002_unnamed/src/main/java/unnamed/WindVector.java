package unnamed;

import java.io.DataInput;
import java.io.IOException;

/**
 * A wind vector read from a data stream.
 */
public final class WindVector {

	/** Metadata that defines this vector */
	private final TileKey owner;

	/** Wind speed */
	public final int speed;
	/** Reading azimuth (0-360) */
	public final int azimuth;
	/** Lateral offset */
	public final int lateralOffset;
	/** Vertical offset */
	public final int verticalOffset;

	/**
	 * A speed of -2 marks calm; any negative speed means none is given.
	 */
	public boolean isCalm() {
		return this.speed == -2;
	}

	public boolean hasSpeed() {
		return this.speed >= 0;
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || this.getClass() != obj.getClass()) {
			return false;
		}

		final WindVector r = (WindVector) obj;

		if (this.azimuth == r.azimuth && this.speed == r.speed && this.lateralOffset == r.lateralOffset
				&& this.verticalOffset == r.verticalOffset) {
			return this.owner != null ? this.owner.equals(r.owner) : r.owner == null;
		}

		return false;
	}

	/**
	 * Uses the owner's hash field instead of calling hashCode, consistent with equals comparing
	 * owners.
	 */
	public int hashCode() {
		int result = (31 * this.speed) + this.azimuth;
		result = (31 * result) + (this.owner != null ? this.owner.hash : 0);
		result = (31 * result) + this.lateralOffset;
		result = (31 * result) + this.verticalOffset;
		return result;
	}

	/**
	 * Create a new object for a set of meteorological values.
	 *
	 * @param owner			the tile that defines the position for this vector
	 * @param lateralOffset	the lateral offset of this value
	 * @param verticalOffset	the vertical offset of this value
	 * @param azimuth		the azimuth
	 * @param speed			the speed
	 * @throws IllegalArgumentException
	 *                      Whenever the data is not valid.
	 */
	private WindVector(TileKey owner, int lateralOffset, int verticalOffset, int azimuth, int speed) {
		this.owner = owner;
		this.lateralOffset = lateralOffset;
		this.verticalOffset = verticalOffset;

		// Speed comes from a signed byte, so only the range 0..127 and negatives arrive.
		if (speed > 127) {
			throw new IllegalArgumentException("Speed wrong: " + speed);
		}
		// Azimuth must lie between 0 and 360 inclusive.
		if (azimuth < 0 || azimuth > 360) {
			throw new IllegalArgumentException("Azi wrong: " + azimuth);
		}

		this.speed = speed;
		this.azimuth = azimuth;
	}

	/**
	 *
	 * Reads a set of values from a data stream.
	 *
	 * @param owner		responsible tile
	 * @param input		the stream from which the values are obtained
	 * @return an array of inserted value objects
	 * @throws IOException
	 *             if reading the data from stream fails
	 */
	public static WindVector[] readVectors(TileKey owner, DataInput input) throws IOException {
		// The count is an unsigned short, so at most 65535 vectors; each record is three shorts
		// and one byte, 7 bytes.
		final WindVector[] data = new WindVector[input.readUnsignedShort()];

		for (int i = 0; i < data.length; i++) {
			short lateral = input.readShort();
			short vertical = input.readShort();
			short azimuth = input.readShort();
			byte speed = input.readByte();

			// An invalid value throws IllegalArgumentException and stops the whole read.
			data[i] = new WindVector(owner, lateral, vertical, azimuth, speed);
		}

		return data;
	}
}
