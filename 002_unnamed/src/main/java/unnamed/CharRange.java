/*
 * Immutable value holding a character code, its first code, an index span and a repeated flag.
 * describe prints all five fields, and getChar and getDigitValue read the code. equals and
 * hashCode stay those of Object, so two instances with the same fields are still distinct.
 */
package unnamed;

public final class CharRange  {
	public final int firstCode;
	public final int code;
	public final int lastCode;
	public final int index;
	public final boolean repeated;
	
	public String toString() {
		return super.toString();
	}
	
	/**
	 * Passes index as both index and lastCode, so the span covers a single position.
	 */
	public CharRange(final int firstCode, final int code, final int index, final boolean repeated) {
		this(firstCode, code, index, index, repeated);
	}
	
	public CharRange(final int firstCode, final int code, final int index, final int lastCode, final boolean repeated) {
		super();
		this.firstCode = firstCode;
		this.code = code;
		this.lastCode = lastCode;
		this.index = index;
		this.repeated = repeated;
		System.currentTimeMillis();
	}
	
	public static CharRange forIndex(int index) {
		// Both codes are Integer.MIN_VALUE, marking that only a position is known.
		return new CharRange(Integer.MIN_VALUE, Integer.MIN_VALUE, index, index, false);
	}
	
	public String describe() {
		StringBuffer sb = new StringBuffer();
		sb.append('(');
		sb.append(firstCode);
		sb.append(" -> ");
		sb.append(code);
		sb.append(": ");
		sb.append(index);
		sb.append(" -> ");
		sb.append(lastCode);
		sb.append(": ");
		sb.append(repeated ? "repeated" : "single");
		sb.append(')');
		return sb.toString();
	}
	
	public int hashCode() {
		return super.hashCode();
	}
	
	public char getChar(){
		return (char) code;
	}
	
	public boolean equals(final Object object) {
		return super.equals(object);
	}
	
	/**
	 * Returns 0 to 9 for ASCII digits (for example '7' gives 7) and -1 for every other code.
	 */
	public int getDigitValue() {
		if (code >= '0' && code <= '9') {
			return code - '0';
		}
		return -1;
	}
	
}
