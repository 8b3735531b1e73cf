package unnamed;

import javax.microedition.lcdui.Command;

/** The soft-key command bridge between app commands and the platform screen. */
public abstract class MenuListener {

    private static final java.util.Hashtable appCommands = new java.util.Hashtable();
    private static final java.util.Hashtable platformCommands = new java.util.Hashtable();

    public static Command2 commandFor(Command command) {
        return (Command2) appCommands.get(command);
    }

    /** The platform Command made for the app command, made once. */
    public static Command toCommand(Command2 command) {
        Command platform = (Command) platformCommands.get(command);
        if (platform == null) {
            platform = new Command(command.label, command.type, command.priority);
            platformCommands.put(command, platform);
            appCommands.put(platform, command);
        }
        return platform;
    }

    public abstract void addItem(Command2 command);

    public abstract void removeItem(Command2 command);

    public abstract void schedule(Runnable task);
}
