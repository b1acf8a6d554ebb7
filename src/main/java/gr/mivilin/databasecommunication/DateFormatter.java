package gr.mivilin.databasecommunication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date texts as the database stores them ("yyyy-MM-dd HH:mm:ss", device time zone) and
 * conversions to and from custom patterns.
 */
public class DateFormatter {

    public static final String DEFAULT_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Now, as "yyyy-MM-dd HH:mm:ss" in the device's default time zone.
     */
    public String formatCurrentDateTimeToDefaultTimeZone() {
        SimpleDateFormat format = new SimpleDateFormat(DEFAULT_DATE_TIME_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getDefault());
        return format.format(new Date());
    }

    public String formatDateToCustomFormat(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Parses the start of text with the pattern (trailing text is ignored); null when it does
     * not match.
     */
    public Date parseDateFromString(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
