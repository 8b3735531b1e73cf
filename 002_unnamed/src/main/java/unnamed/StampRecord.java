/*
 * An immutable record of a stamp's text, category, rank, score and other counters with a creation
 * time. A process-wide provider supplies the current one, and current() falls back to a shared
 * blank record of -1 values when none is set. toHeaderMessage and toDetailMessage split the fields
 * across two RecordStream messages; the detail message nests an ENTRY under field 1. Equality and
 * hashing use only rank and score.
 */
package unnamed;

public final class StampRecord {

    private final String text;
    private final int level;
    private final int segment;
    private final int flags;
    private final int category;

    public final int size;
    public final int kind;
    public final int score;
    public final int rank;
    public final long timestamp;

    private static ContentHolder provider;
    private static boolean enabled = true;

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * A null provider clears the enabled flag and any other sets it. isEnabled only reports that
     * flag, while current() depends only on whether a provider is set.
     */
    public static void setProvider(ContentHolder provider) {
        enabled = true;
        if (provider == null) {
            enabled = false;
        }
        StampRecord.provider = provider;
        current();
    }

    public static void disable() {
        enabled = false;
    }

    public final int hashCode() {
        return ((29 * this.rank) + this.score);
    }

    public final boolean isValid() {
        // Rank -1 marks the blank record, so any record created with rank -1 also counts as
        // invalid.
        boolean valid = this.rank != -1;
        return valid;
    }

    public static StampRecord createAt(String text, int category, int rank, int score, int index, int size, int kind, int level, int segment, int flags, long timestamp) {
        return new StampRecord(text, category, rank, score, index, size, kind, level, segment, flags, timestamp);
    }

    public static StampRecord create(String text, int category, int rank, int score, int index, int size, int kind, int level, int segment, int flags) {
        // Same as createAt, with the time taken now.
        return new StampRecord(text, category, rank, score, index, size, kind, level, segment, flags, System.currentTimeMillis());
    }

    public static StampRecord current() {
        if (provider == null) {
            return blank();
        }
        return provider.getContent();
    }

    private static StampRecord blankInstance;

    public static StampRecord blank() {
        if (blankInstance == null) {
            // Built once, so its timestamp is the time of the first blank() call and stays fixed
            // after that.
            blankInstance = new StampRecord(null, -1, -1, -1, -1, -1, -1, -1, -1, -1, System.currentTimeMillis());
        }
        return blankInstance;
    }

    public final RecordStream toHeaderMessage() {
        RecordStream header = new RecordStream(RecordType.HEADER);
        header.putInt(4, this.segment);
        header.putInt(5, this.level);
        header.putInt(1, this.category);
        header.putString(2, this.text);
        return header;
    }

    /**
     * The timestamp goes in field 2 of the detail. Rank, score, kind, size and flags go in fields
     * 2, 1, 3, 4 and 5 of the nested entry.
     */
    public final RecordStream toDetailMessage() {
        RecordStream detail = new RecordStream(RecordType.DETAIL);
        detail.putLong(2, this.timestamp);
        RecordStream entry = new RecordStream(RecordType.ENTRY);
        entry.putInt(2, this.rank);
        entry.putInt(1, this.score);
        entry.putInt(3, this.kind);
        entry.putInt(4, this.size);
        entry.putInt(5, this.flags);
        detail.putMessage(1, entry);
        return detail;
    }

    // The index value is accepted but not stored.
    private StampRecord(String text, int category, int rank, int score, int index, int size, int kind, int level, int segment, int flags, long timestamp) {
        this.text = text;
        this.rank = rank;
        this.score = score;
        this.size = size;
        this.kind = kind;
        this.level = level;
        this.segment = segment;
        this.category = category;
        this.flags = flags;
        this.timestamp = timestamp;
    }

    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (getClass() != o.getClass()) {
            return false;
        }
        StampRecord other = (StampRecord) o;
        if (this.rank == other.rank && this.score == other.score) {
            return true;
        }
        return false;
    }
}
