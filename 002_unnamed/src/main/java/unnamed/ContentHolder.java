/*
 * Supplies a StampRecord to callers through getContent.
 */
package unnamed;

public interface ContentHolder {
	
	StampRecord getContent();

}
