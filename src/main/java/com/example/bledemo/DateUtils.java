package com.example.bledemo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Current date and time as text.
 */
public class DateUtils {

    /** Now, formatted with the given SimpleDateFormat pattern, e.g. "yyyy/MM/dd HH:mm:ss". */
    public static String getCurrentDate(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
