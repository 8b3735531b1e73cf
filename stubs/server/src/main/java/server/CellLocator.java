/*
 * Part of the replacement for 002_unnamed's map server (a small local stand-in, not the real
 * server): type 41, the cell-id location of Polygon.write / Polygon.read, from a small cell table.
 */
package server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Request (Polygon.write, StampRecord.toDetailMessage): int32 len + {1: 0, 2: {1: {3 cookie,
 * 6 header}, 4: {1: {1: {1 LAC, 2 cell id, 3 MNC, 4 MCC, 5 flags}, 2 time}}}}.
 * Answer (Polygon.read): int32 len + {1: status, 2: {3 cookie, 2: {1: 0 found, 2: {1: {1 lat,
 * 2 lng} in 1e-7 degrees, 3 accuracy in metres}}}}. A cell not in the table is
 * answered with result status 1, which Polygon.read turns into an empty result (CacheLoader: not
 * found); a request without a cell gets status 1.
 * <p>
 * Table (cells.txt): one cell a line, "cellid lac mcc mnc latitude longitude accuracy", latitude
 * and longitude in decimal degrees, accuracy in metres; '#' starts a comment.
 */
final class CellLocator {

    private final List<long[]> cells = new ArrayList<long[]>();
    private int cookies;

    CellLocator(File table) throws IOException {
        for (String line : Files.readAllLines(table.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.replaceAll("#.*", "").trim().split("\\s+");
            if (f.length == 7) {
                cells.add(new long[] { Long.parseLong(f[0]), Long.parseLong(f[1]), Long.parseLong(f[2]), Long.parseLong(f[3]),
                        Math.round(Double.parseDouble(f[4]) * 1e7), Math.round(Double.parseDouble(f[5]) * 1e7), Long.parseLong(f[6]) });
            }
        }
    }

    synchronized byte[] answer(byte[] body) throws IOException {
        Proto request = ReplacementServer.unframe(body).getMessage(2);
        Proto info = request == null ? null : request.getMessage(1);
        String cookie = info == null ? null : info.getString(3);
        if (cookie == null || cookie.isEmpty()) {
            cookie = "replacement-" + (++cookies);
        }
        Proto query = request == null ? null : request.getMessage(4);
        Proto detail = query == null ? null : query.getMessage(1);
        Proto cell = detail == null ? null : detail.getMessage(1);
        if (cell == null) {
            return ReplacementServer.frame(new Proto().add(1, 1));
        }
        long[] found = find(cell.getInt(2), cell.getInt(1), cell.getInt(4), cell.getInt(3));
        Proto result = new Proto();
        if (found == null) {
            result.add(1, 1);
        } else {
            result.add(1, 0).add(2, new Proto().add(1, new Proto().add(1, found[4]).add(2, found[5]))
                    .add(3, found[6]));
        }
        return ReplacementServer.frame(new Proto().add(1, 0).add(2, new Proto().add(2, result).add(3, cookie)));
    }

    /** The cell of this id and area; a country or network code of -1 (unknown) matches any. */
    private long[] find(int id, int lac, int mcc, int mnc) {
        for (long[] c : cells) {
            if (c[0] == id && c[1] == lac && (mcc == -1 || c[2] == mcc) && (mnc == -1 || c[3] == mnc)) {
                return c;
            }
        }
        return null;
    }
}
