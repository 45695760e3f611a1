// Stands in for MPAndroidChart's com.github.mikephil.charting.listener.OnChartValueSelectedListener
// (not served by any registry here). Sleep and Hydration implement it; no chart calls it.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, int dataSetIndex, Highlight h);

    void onNothingSelected();
}
