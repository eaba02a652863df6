/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves.
 * The app calls it through the short member names of a shrunk build; they are kept as written.
 * This is a highlighted value (Highlight).
 */
package com.github.mikephil.charting.d;

public class d {
}
