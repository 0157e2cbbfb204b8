package com.qq.gdt.action.recorder.model;

import com.qq.gdt.action.storage.Record;
import com.qq.gdt.action.storage.RecordPayload;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

/**
 * Stand-in for the GDT Action SDK's event (e.g. an app start): id, name and time, stored and
 * reported as the JSON of {@link #toJson}.
 */
public class EventRecord extends Record {

    private int eventId;
    private String name;
    private long time;

    public EventRecord() {
    }

    public EventRecord(int eventId, String name, long time) {
        this.eventId = eventId;
        this.name = name;
        this.time = time;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("eventId", eventId).putOpt("name", name).put("time", time);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    @Override
    public RecordPayload getPayload() {
        return new RecordPayload(toJson().toString().getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void setPayload(RecordPayload payload) {
        try {
            JSONObject json = new JSONObject(new String(payload.getBytes(), StandardCharsets.UTF_8));
            eventId = json.optInt("eventId");
            name = json.optString("name", null);
            time = json.optLong("time");
        } catch (JSONException e) {
            name = null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EventRecord)) {
            return false;
        }
        EventRecord other = (EventRecord) o;
        return eventId == other.eventId && Objects.equals(name, other.name) && time == other.time;
    }

    @Override
    public int hashCode() {
        return Objects.hash(eventId, name, time);
    }
}
