/*
 * Base class for screen entries that can sit in a numbered slot of a Platform owner, carry a label
 * and report a type prefix. It also relays LCDUI commands to an ActionListener or closes an
 * HttpJob after a wait.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Base for screen entries: forwards commands to an ActionListener and, when run,
 * closes its HttpJob after a 30 second wait.
 */
public class ScreenListener implements CommandListener, Runnable {
	private ActionListener actionHandler;
	private HttpJob jobHandler;
	public String label;
	public Platform owner;
	public int index;
	/**
	 * Shared marker for no slot; it is public and not final, so each use reads its current value.
	 */
	public static int noIndex = -1;

	public ScreenListener() {
		label = "";
		index = noIndex;
	}

	/**
	 * Detaches the entry from its owner, so isActive becomes false.
	 */
	public final void reset() {
		index = noIndex;
		owner = null;
	}

	public final void setOwner(int index, Platform owner) {
		this.index = index;
		this.owner = owner;
	}

	/**
	 * Only the no-argument constructor sets label and index; here index stays 0 and label stays
	 * null, which getLabel maps to an empty string.
	 */
	public ScreenListener(ActionListener handler) {
		actionHandler = handler;
	}

	public ScreenListener(HttpJob handler) {
		jobHandler = handler;
	}

	public void setLabel(String text) {
		label = text;
	}

	/** Whether the item is saved in a favourites slot. */
	public boolean isActive() {
		return owner != null;
	}

	public String getTitle() {
		if (!isActive()) {
			return Platform.getString(344);
		}
		return Platform.getString(84);
	}

	public String getName() {
		return getLabel();
	}

	public String getLabel() {
		if (label != null) {
			return label;
		}
		return "";
	}

	public void commandAction(Command c, Displayable d) {
		// Commands with no mapping are ignored; actionHandler is set only by the ActionListener
		// constructor.
		if (MenuListener.commandFor(c) != null) {
			actionHandler.handleEvent(MenuListener.commandFor(c), d);
		}
	}

	public void run() {
		try {
			synchronized (this) {
				// Waits up to 30 s or until notified on this object, then closes the job. An
				// interrupt skips the close, and an IOException from close is dropped.
				wait(30000L);
				jobHandler.close();
			}
			return;
		} catch (InterruptedException e) {
			return;
		} catch (IOException e) {
			return;
		}
	}

	public final String typeCode() {
		String prefix = "";
		if (this instanceof Placemark) {
			prefix = "p";
		} else if (this instanceof RouteResponse) {
			prefix = "dd";
		} else if (this instanceof IconListRecord) {
			prefix = "dt";
		} else if (this instanceof ResponseWriter) {
			prefix = "dw";
		}
		return prefix;
	}

	public final void notifyOwner(ScreenListener displayCanvas) {
		if (isActive()) {
			// Owner and index go into locals before resetIndex, so deliver gets the slot as it was
			// even if resetIndex changes these fields.
			Platform sc = owner;
			int queueIdx = index;
			owner.resetIndex(index);
			sc.deliver(displayCanvas, queueIdx);
		}
	}
}
