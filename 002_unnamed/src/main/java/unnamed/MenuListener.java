package unnamed;

import javax.microedition.lcdui.Command;

/** Main-controller role: the soft-key command bridge between app commands and the platform screen. */
public abstract class MenuListener {

    public static Command2 commandFor(Command command) {
        // gap: map a platform Command back to the app Command2 it was created for (null when none)
        return null;
    }

    public abstract void addItem(Command2 command);

    public abstract void removeItem(Command2 command);

    public abstract void schedule(Runnable task);
}
