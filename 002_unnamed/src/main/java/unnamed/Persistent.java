/*
 * Contract for objects that write themselves to a DataOutput, read back from a DataInput, and
 * report pressed, enabled and event-code state.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Persistent {
	public void write(DataOutput out) throws IOException;

	public boolean read(DataInput in) throws IOException;

	public boolean isPressed();

	public boolean isEnabled();

	public int getEventCode();
}
