package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/** Date, time and duration texts of the directions screens, and the time zone offset. */
public final class TimeFormat {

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

    /** The time of day: 24-hour HH:MM, or h:MM am/pm when text 600 of the table is "12". */
    public static String formatFull(Calendar calendar) {
        if (!"12".equals(Platform.getString(600))) {
            return formatTime(calendar);
        }
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        String time = (hour % 12 == 0 ? 12 : hour % 12) + ":" + twoDigits(calendar.get(Calendar.MINUTE));
        return Strings.format(Platform.getString(hour < 12 ? 603 : 604), time);
    }

    /** Today (601), tomorrow (602) or the date. */
    public static String formatDay(Calendar calendar) {
        Calendar day = Calendar.getInstance();
        for (int i = 0; i < 2; i++) {
            if (day.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && day.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
                    && day.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)) {
                return Platform.getString(601 + i);
            }
            day.setTime(new Date(day.getTime().getTime() + 24 * 3600 * 1000L));
        }
        return formatDate(calendar);
    }

    /** A duration in whole minutes, rounded: "{0} min" (624), "{0} h" (625) or "{0} h {1} min" (626). */
    public static String formatValue(int seconds) {
        int minutes = Math.max((seconds + 30) / 60, seconds > 0 ? 1 : 0);
        if (minutes < 60) {
            return Strings.format(Platform.getString(624), String.valueOf(minutes));
        }
        if (minutes % 60 == 0) {
            return Strings.format(Platform.getString(625), String.valueOf(minutes / 60));
        }
        return Strings.format(Platform.getString(626), String.valueOf(minutes / 60), String.valueOf(minutes % 60));
    }

    /** The word of a transit time code (text 610 + code), "" when it has none. */
    public static String formatName(int code) {
        return code > 0 ? Platform.getString(610 + code) : "";
    }

    /** The time of day now, when the directions screen is built from fresh directions. */
    public static String statusValue() {
        return formatFull(Calendar.getInstance());
    }

    /** A notice is shown when it has a title or a text. */
    public static boolean isShown(RecordStream notice) {
        return describe(notice).length() > 0;
    }

    /** The notice's title, or its text when it has no title. */
    public static String describe(RecordStream notice) {
        String title = notice.getString(1);
        return title.length() > 0 ? title : notice.getString(2);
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
