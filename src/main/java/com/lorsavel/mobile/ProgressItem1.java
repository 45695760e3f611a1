package com.lorsavel.mobile;

/**
 * This holds one percentage and the color for one segment.
 */
public class ProgressItem1 {
	public float progressItemPercentage;
	public int color;
}
