package com.lorsavel.mobile;

/**
 * Type of the (unused) countdown timer fields of the ECG screens.
 */
public class Anticlockwise {
}
