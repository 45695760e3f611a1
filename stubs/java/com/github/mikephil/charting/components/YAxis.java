// Stands in for MPAndroidChart's com.github.mikephil.charting.components.YAxis (type of an unused field).
package com.github.mikephil.charting.components;

public class YAxis {
}
