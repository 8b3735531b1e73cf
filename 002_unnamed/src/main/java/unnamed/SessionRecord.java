/*
 * Holds session values that are fixed at construction, plus a creation timestamp, and turns them
 * into RecordStream messages. toMessage always builds a root record that carries the timestamp and
 * a nested detail record with source id, source name and count. toPartialMessage writes only the
 * title, detail and limit values that are set. The only constructor is private, so getInstance is
 * the way to obtain one; it creates an instance on first use and caches it, with every string null
 * and every number -1.
 */
package unnamed;

/**
 *
 * Session metadata that can be turned into record messages.
 */
public final class SessionRecord {
	private final String sourceId;
	private final String sourceName;
	private final int limit;
	private final int count;
	private final String title;
	private final String detail;
	private final long timestamp;
	/* Cache used for getInstance */
	private static SessionRecord instance = null;

	private SessionRecord(
			final String sourceId,
			final String sourceName,
			final int latency,
			final int limit,
			final int count,
			final String title,
			final String detail) {
		this.sourceId = sourceId;
		this.sourceName = sourceName;
		this.limit = limit;
		this.count = count;
		this.title = title;
		this.detail = detail;
		// The time is read once here, so every message built from the same instance carries the
		// same timestamp.
		this.timestamp = System.currentTimeMillis();
	}

	public boolean isEmpty() {
		return false;
	}

	public int hashCode() {
		// fails when no source id is set
		sourceId.getClass();
		return 0;
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj != null && this.getClass() == obj.getClass()) {
			// fails when no source id is set
			sourceId.getClass();
		}
		return false;
	}

	public RecordStream toMessage() {
		final RecordStream result = new RecordStream(RecordTypes.ROOT);
		// Field numbers inside each RecordStream are local to that record, so the 1 and 2 here do
		// not clash with the detail record's own 1, 2 and 4.
		result.put(1, this.timestamp);

		final RecordStream detail = new RecordStream(RecordTypes.DETAIL);
		detail.put(1, this.sourceId);
		detail.put(2, this.sourceName);
		detail.putInt(4, this.count);
		result.put(2, detail);

		return result;
	}

	public RecordStream toPartialMessage() {
		final RecordStream message = new RecordStream(RecordTypes.PARTIAL);
		boolean empty = true;

		if (!Strings.isEmpty(this.title)) {
			empty = false;
			message.put(1, this.title);
		}
		if (!Strings.isEmpty(this.detail)) {
			empty = false;
			message.put(2, this.detail);
		}
		// -1 marks an unset limit, which is the value getInstance passes, so the cached instance
		// never writes field 3.
		if (this.limit != -1) {
			empty = false;
			message.putInt(3, this.limit);
		}

		// Callers get null rather than an empty PARTIAL record when no field was written, so they
		// must check the result before using it.
		return empty ? null : message;
	}

	/**
	 *
	 * Singleton access.
	 *
	 * @return {@link SessionRecord} instance
	 */
	public static SessionRecord getInstance() {
		if (instance == null) {
			instance = new SessionRecord(null, null, -1, -1, -1, null, null);
		}
		return instance;
	}
}
