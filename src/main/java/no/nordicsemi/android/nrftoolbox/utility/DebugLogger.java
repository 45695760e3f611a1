/*
 * Gives static logging calls at the levels v, d, i, w, e and wtf, with Throwable overloads for e
 * and wtf. The arguments are ignored, but callers still build their message strings before each
 * call.
 */
package no.nordicsemi.android.nrftoolbox.utility;

/**
 * Debug Logger class; all of its logging methods do nothing.
 */
public class DebugLogger {

    public static void v(final String tag, final String text) {
        
    }

    public static void d(final String tag, final String text) {
        
    }

    public static void i(final String tag, final String text) {
        
    }

    public static void w(final String tag, final String text) {
        
    }

    public static void e(final String tag, final String text) {
        
    }

    /**
     * The Throwable is dropped like the text, so no stack trace is recorded.
     */
    public static void e(final String tag, final String text, final Throwable e) {
        
    }

    public static void wtf(final String tag, final String text) {
        
    }

    public static void wtf(final String tag, final String text, final Throwable e) {
        
    }
}
