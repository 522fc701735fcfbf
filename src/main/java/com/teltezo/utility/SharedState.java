/*
 * Two counters and one text value held in static fields for process-wide sharing.
 */
package com.teltezo.utility;

public class SharedState {
    public static int primaryCount = 0;
    public static int secondaryCount = 0;
    public static String sharedText;
}
