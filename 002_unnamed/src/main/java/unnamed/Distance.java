package unnamed;

/** Distance texts of the directions screens. */
public final class Distance {

    /**
     * units: the unit system the directions came with, 1 for feet and miles, else metres and
     * kilometres. Short distances are rounded to 10 units, long ones get one decimal below 10:
     * "{0} m" (620), "{0} km" (621), "{0} ft" (622), "{0} mi" (623).
     */
    public static String format(int meters, int units) {
        if (units == 1) {
            int feet = (int) (meters * 3.2808 + 0.5);
            return feet < 528 ? Strings.format(Platform.getString(622), String.valueOf(round10(feet)))
                    : Strings.format(Platform.getString(623), tenths((feet * 10 + 2640) / 5280));
        }
        return meters < 1000 ? Strings.format(Platform.getString(620), String.valueOf(round10(meters)))
                : Strings.format(Platform.getString(621), tenths((meters + 50) / 100));
    }

    private static int round10(int n) {
        return n < 100 ? n : (n + 5) / 10 * 10;
    }

    /** n tenths as "x.y" below 10, as a whole number from 10 up. */
    private static String tenths(int n) {
        return n < 100 ? n / 10 + "." + n % 10 : String.valueOf((n + 5) / 10);
    }
}
