package gr.mivilin.extras;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Working days are Monday to Friday.
 */
public class CalendarUtils {

    public static boolean isAvailableWorkingDate(GregorianCalendar calendar) {
        return isWorkingDay(calendar);
    }

    /**
     * The date days after the given one, moved forward to the next working day when it falls on a
     * weekend. The given calendar is not changed.
     */
    public static Date getNextAvailableWorkingDate(Calendar from, int days) {
        Calendar date = (Calendar) from.clone();
        date.add(Calendar.DAY_OF_MONTH, days);
        while (!isWorkingDay(date)) {
            date.add(Calendar.DAY_OF_MONTH, 1);
        }
        return date.getTime();
    }

    private static boolean isWorkingDay(Calendar calendar) {
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        return day != Calendar.SATURDAY && day != Calendar.SUNDAY;
    }
}
