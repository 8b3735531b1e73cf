package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** The text table and the formatter's rules. */
public class TextsTest {

    @Test
    public void everyTextIdTheCodeUsesHasAText() throws Exception {
        Pattern call = Pattern.compile("Platform\\.(getString|getText|getLabel|getStringAlt|getErrorMessage)\\(\\s*(\\d+)\\s*\\)");
        int ids = 0;
        for (File f : new File("src/main/java/unnamed").listFiles()) {
            Matcher m = call.matcher(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            while (m.find()) {
                int id = Integer.parseInt(m.group(2));
                String name = m.group(1);
                String text = name.equals("getLabel") ? Platform.getLabel(id) : name.equals("getStringAlt") ? Platform.getStringAlt(id)
                        : name.equals("getErrorMessage") ? Platform.getErrorMessage(id) : Platform.getString(id);
                assertTrue(f.getName() + ": " + m.group(), text.trim().length() > 0);
                ids++;
            }
        }
        assertTrue(ids > 200);
        // the upgrade notice's template takes five arguments on lines of their own
        assertEquals("a\nYour version: b\nNew version: c\nd\ne",
                Strings.format(Platform.getString(486), new String[] { "a", "b", "c", "d", "e" }));
        assertEquals("", Platform.getString(9999));
    }

    @Test
    public void distancesRoundAndSwitchUnits() {
        assertEquals("85 m", Distance.format(85, 0));
        assertEquals("990 m", Distance.format(986, 0));
        assertEquals("1.0 km", Distance.format(1000, 0));
        assertEquals("2.5 km", Distance.format(2460, 0));
        assertEquals("12 km", Distance.format(12400, 0));
        assertEquals("330 ft", Distance.format(100, 1));
        assertEquals("0.1 mi", Distance.format(161, 1));
        assertEquals("15 mi", Distance.format(24140, 1));
    }

    @Test
    public void durationsDaysAndTimes() {
        assertEquals("0 min", TimeFormat.formatValue(0));
        assertEquals("1 min", TimeFormat.formatValue(10));
        assertEquals("59 min", TimeFormat.formatValue(3550));
        assertEquals("1 h", TimeFormat.formatValue(3600));
        assertEquals("2 h 5 min", TimeFormat.formatValue(7500));

        Calendar day = Calendar.getInstance();
        assertEquals("Today", TimeFormat.formatDay(day));
        day.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals("Tomorrow", TimeFormat.formatDay(day));
        day.set(2031, Calendar.MARCH, 4, 7, 5);
        assertEquals("04/03/2031", TimeFormat.formatDay(day));
        assertEquals("07:05", TimeFormat.formatFull(day));
        assertEquals("Updated " + TimeFormat.formatFull(Calendar.getInstance()), Strings.format(Platform.getString(35), TimeFormat.statusValue()));
    }

    @Test
    public void typedTextLosesGlyphCodesAndNamesStayWhole() {
        assertEquals("a\nb c", Strings.clean("a\u0001\n\ued1fb c\t"));
        assertEquals("Bus\u00a042", Formatter.format("Bus 42"));
    }
}
