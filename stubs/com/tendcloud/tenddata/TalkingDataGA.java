package com.tendcloud.tenddata;

import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the TalkingData game analytics SDK (its collection server is not here): each event
 * is logged and kept in memory, in the order reported, as "eventId {values}".
 */
public class TalkingDataGA {

    public static final List<String> events = new CopyOnWriteArrayList<>();

    public static void onEvent(String eventId, Map<String, Object> eventData) {
        String event = eventId + " " + eventData;
        Log.i("TalkingDataGA", event);
        events.add(event);
    }
}
