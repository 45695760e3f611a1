// Stands in for MPAndroidChart's com.github.mikephil.charting.data.Entry: one chart value.
package com.github.mikephil.charting.data;

public class Entry {

    private final float val;

    public Entry(float val) {
        this.val = val;
    }

    public float getVal() {
        return val;
    }
}
