/*
 * Declares preference, editor and context fields; the constructor takes a Context and stores
 * nothing.
 */
package ixtatec.YOGo;

import android.content.Context;
import android.content.SharedPreferences;

public class Intromanager {

    SharedPreferences preferences;

    SharedPreferences.Editor editor;

    Context context;

    public Intromanager(Context context) {
    }

}
