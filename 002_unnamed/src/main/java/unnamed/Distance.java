package unnamed;

/** Distance texts of the directions screens. */
public final class Distance {

    /** units: the unit system the directions came with. */
    public static String format(int meters, int units) {
        // gap: format meters in the unit system (metres and kilometres, or feet and miles) with the unit words of the text table
        return String.valueOf(meters);
    }
}
