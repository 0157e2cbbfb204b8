/*
 * Reports one TalkingData event per "onCollectTalkingDataInfo" call: params[1] is parsed as a JSON
 * object whose top-level entries become the event's value map, and params[0] is the event id. Any
 * other function name does nothing, and the method returns null in every case.
 */
package com.ralvarex.game.plugins;

import android.util.Log;

import com.tendcloud.tenddata.TalkingDataGA;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * TalkingData game analytics: "onCollectTalkingDataInfo" [eventId, json] reports the event with
 * the JSON object's entries as its values.
 */
public class Talking extends Plugin {

    @Override
    public Object execute(String functionName, Vector params) {
        if ("onCollectTalkingDataInfo".equals(functionName)) {
            Map<String, Object> eventData = new HashMap<>();
            try {
                JSONObject json = new JSONObject((String) params.get(1));
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // Nested values stay as the JSONObject or JSONArray that json.get returns;
                    // they are not flattened.
                    eventData.put(key, json.get(key));
                }
            } catch (JSONException e) {
                // On unparsable text the event is still sent, with whatever entries were copied
                // before the error.
                Log.e("Talking", "bad event data: " + params.get(1), e);
            }
            TalkingDataGA.onEvent((String) params.get(0), eventData);
        }
        return null;
    }
}
