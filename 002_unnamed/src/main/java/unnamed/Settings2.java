package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/** Date, time and duration texts of the directions screens, and the time zone offset. */
public final class Settings2 {

    /** The offset of local time from UTC now, in milliseconds. */
    public static int currentOffset() {
        Calendar now = Calendar.getInstance();
        return TimeZone.getDefault().getOffset(1, now.get(Calendar.YEAR), now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.DAY_OF_WEEK),
                ((now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) * 60 + now.get(Calendar.SECOND)) * 1000);
    }

    /** HH:MM, 24-hour. */
    public static String formatTime(Calendar calendar) {
        return twoDigits(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + twoDigits(calendar.get(Calendar.MINUTE));
    }

    /** The time of day of a time in ms, HH:MM. */
    public static String formatTime(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time));
        return formatTime(calendar);
    }

    /** DD/MM/YYYY. */
    public static String formatDate(Calendar calendar) {
        return twoDigits(calendar.get(Calendar.DAY_OF_MONTH)) + "/" + twoDigits(calendar.get(Calendar.MONTH) + 1) + "/"
                + calendar.get(Calendar.YEAR);
    }

    /** The time of day read from text in the form formatTime gives, on the day of base; null if it does not parse. */
    public static Date parseTime(String text, Date base) {
        int[] parts = split(text, ':', 2);
        if (parts == null || parts[0] > 23 || parts[1] > 59) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(base);
        calendar.set(Calendar.HOUR_OF_DAY, parts[0]);
        calendar.set(Calendar.MINUTE, parts[1]);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTime();
    }

    /** The day read from text in the form formatDate gives, at the time of day of base; null if it does not parse. */
    public static Date parseDate(String text, Date base) {
        int[] parts = split(text, '/', 3);
        if (parts == null || parts[0] < 1 || parts[0] > 31 || parts[1] < 1 || parts[1] > 12) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(base);
        calendar.set(Calendar.YEAR, parts[2]);
        calendar.set(Calendar.MONTH, parts[1] - 1);
        calendar.set(Calendar.DAY_OF_MONTH, parts[0]);
        return calendar.getTime();
    }

    public static String formatFull(Calendar calendar) {
        // gap: format the time of day as the text table's clock format gives it
        return formatTime(calendar);
    }

    public static String formatDay(Calendar calendar) {
        // gap: name the day (today, tomorrow or the date) with the text table's words
        return formatDate(calendar);
    }

    public static String formatValue(int seconds) {
        // gap: format seconds as a duration or a time of day with the text table's words
        return String.valueOf(seconds);
    }

    public static String formatName(int code) {
        // gap: return the text of a transit time code, "" when it has none
        return "";
    }

    public static String statusValue() {
        // gap: return the time the directions were last brought up to date
        return "";
    }

    public static boolean isShown(RecordStream notice) {
        // gap: true when the notice (1 title, 2 text, 3 link) is to be shown with the trip
        return false;
    }

    public static String describe(RecordStream notice) {
        // gap: return the line that shows the notice (1 title, 2 text, 3 link)
        return "";
    }

    private static String twoDigits(int n) {
        return n < 10 ? "0" + n : String.valueOf(n);
    }

    /** The count non-negative numbers of text separated by separator, or null. */
    private static int[] split(String text, char separator, int count) {
        int[] parts = new int[count];
        int start = 0;
        text = text.trim();
        for (int i = 0; i < count; i++) {
            int end = i == count - 1 ? text.length() : text.indexOf(separator, start);
            if (end < 0) {
                return null;
            }
            try {
                parts[i] = Integer.parseInt(text.substring(start, end).trim());
            } catch (NumberFormatException e) {
                return null;
            }
            if (parts[i] < 0) {
                return null;
            }
            start = end + 1;
        }
        return parts;
    }
}
