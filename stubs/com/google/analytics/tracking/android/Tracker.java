/* Stand-in for Google Analytics' Tracker (an outside analytics service): accepts events and drops them. */
package com.google.analytics.tracking.android;

public class Tracker {
    public void sendEvent(String category, String action, String label, Long value) {
    }
}
