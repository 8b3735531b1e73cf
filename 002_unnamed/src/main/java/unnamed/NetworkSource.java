package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * The location provider that asks a network location service at a given address. The service
 * answers a GET with "lat,lng,accuracy": the point in LatLng's text form (degrees), then metres.
 */
public final class NetworkSource extends HttpJob {

    private final String address;

    public NetworkSource(Dialog dialog, String address) {
        super(dialog, true, false);
        this.address = address;
    }

    /** Asks the service every 5 seconds until stopped (saveState wakes the wait on lock). */
    public void doWork() {
        while (!queued) {
            try {
                String answer = fetch();
                int comma = answer.lastIndexOf(',');
                startRequest(LatLng.parse(answer.substring(0, comma)), -1, -1, Integer.parseInt(answer.substring(comma + 1).trim()));
            } catch (IOException e) {
                notifyState(4);
            } catch (RuntimeException e) {
                notifyState(4);
            }
            synchronized (lock) {
                try {
                    if (!queued) {
                        lock.wait(5000);
                    }
                } catch (InterruptedException e) {
                }
            }
        }
    }

    private String fetch() throws IOException {
        HttpJob connection = new HttpJob().open(address, false);
        try {
            if (connection.getResponseCode() != 200) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            DataInputStream in = connection.openInput();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int b = in.read(); b != -1; b = in.read()) {
                body.write(b);
            }
            in.close();
            return new String(body.toByteArray(), "UTF-8").trim();
        } finally {
            connection.close();
        }
    }
}
