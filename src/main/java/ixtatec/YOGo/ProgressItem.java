/*
 * Holds one progress segment: its percentage and its colour value.
 */
package ixtatec.YOGo;

public class ProgressItem {
	
	public float progressItemPercentage;
	public int color;
}
