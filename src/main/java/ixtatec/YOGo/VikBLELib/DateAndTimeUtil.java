package ixtatec.YOGo.VikBLELib;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers for the band protocol.
 */
public class DateAndTimeUtil {

    /** Now, formatted with the given pattern, e.g. "yyyy:MM:dd:HH:mm:ss". */
    public static String getCurrTime(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** Week of the year of the date, in the default locale's calendar. */
    public static int getWeekOfYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.WEEK_OF_YEAR);
    }
}
