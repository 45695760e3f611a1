// Stands in for MPAndroidChart's com.github.mikephil.charting.highlight.Highlight (type only).
package com.github.mikephil.charting.highlight;

public class Highlight {
}
