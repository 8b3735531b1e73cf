package unnamed;

/** The location provider that asks a network location service at a given address. */
public final class NetworkSource extends HttpJob {

    private final String address;

    public NetworkSource(Dialog dialog, String address) {
        super(dialog, true, false);
        this.address = address;
    }

    public void doWork() {
        // gap: ask the location service at address for the position and report it with startRequest
    }
}
