/*
 * Stand-in for the Tune (MAT) SDK's Tune: measures events by recording and logging them.
 */
package com.tune;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Tune {

    private static final Tune INSTANCE = new Tune();
    private final List<TuneEvent> events = new ArrayList<TuneEvent>();

    public static Tune getInstance() {
        return INSTANCE;
    }

    public void measureEvent(String eventName) {
        measureEvent(new TuneEvent(eventName));
    }

    public synchronized void measureEvent(TuneEvent event) {
        events.add(event);
        Log.d("Tune", "measureEvent " + event);
    }

    /** The measured events, oldest first. */
    public synchronized List<TuneEvent> getMeasuredEvents() {
        return new ArrayList<TuneEvent>(events);
    }
}
