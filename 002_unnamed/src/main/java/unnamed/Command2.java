package unnamed;

/** The app's soft-key and menu command: a label, a kind (a MIDP Command type) and a priority. */
public class Command2 {

    public static final int SCREEN = 1;
    public static final int BACK = 2;
    public static final int CANCEL = 3;
    public static final int OK = 4;
    public static final int HELP = 5;
    public static final int STOP = 6;
    public static final int EXIT = 7;
    public static final int ITEM = 8;

    public final String label;
    public final int type;
    public final int priority;

    protected Command2(String label, int type, int priority) {
        this.label = label;
        this.type = type;
        this.priority = priority;
    }

    public static Command2 create(String label, int type, int priority) {
        return new Command2(label, type, priority);
    }
}
