/*
 * Plain holder for one crop choice: its title, icon and launching intent.
 */
package ixtatec.YOGo;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class CropingOption {
    public CharSequence title;
    public Drawable icon;
    public Intent appIntent;
}
