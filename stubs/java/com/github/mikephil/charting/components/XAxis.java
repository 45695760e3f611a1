// Stands in for MPAndroidChart's com.github.mikephil.charting.components.XAxis (type of an unused field).
package com.github.mikephil.charting.components;

public class XAxis {
}
