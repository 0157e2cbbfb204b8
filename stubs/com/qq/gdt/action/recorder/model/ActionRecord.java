package com.qq.gdt.action.recorder.model;

import com.qq.gdt.action.storage.Record;
import com.qq.gdt.action.storage.RecordPayload;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

/**
 * Stand-in for the GDT Action SDK's user action (e.g. a purchase), stored as JSON bytes.
 */
public class ActionRecord extends Record {

    private String actionType;
    private String uniqActionId;
    private String sessionId;

    public ActionRecord() {
    }

    public ActionRecord(String actionType, String uniqActionId, String sessionId) {
        this.actionType = actionType;
        this.uniqActionId = uniqActionId;
        this.sessionId = sessionId;
    }

    public String getActionType() {
        return actionType;
    }

    public String getUniqActionId() {
        return uniqActionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    @Override
    public RecordPayload getPayload() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("actionType", actionType).putOpt("uniqActionId", uniqActionId).putOpt("sessionId", sessionId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new RecordPayload(json.toString().getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void setPayload(RecordPayload payload) {
        try {
            JSONObject json = new JSONObject(new String(payload.getBytes(), StandardCharsets.UTF_8));
            actionType = json.optString("actionType", null);
            uniqActionId = json.optString("uniqActionId", null);
            sessionId = json.optString("sessionId", null);
        } catch (JSONException e) {
            actionType = uniqActionId = sessionId = null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ActionRecord)) {
            return false;
        }
        ActionRecord other = (ActionRecord) o;
        return Objects.equals(actionType, other.actionType) && Objects.equals(uniqActionId, other.uniqActionId)
                && Objects.equals(sessionId, other.sessionId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(actionType, uniqActionId, sessionId);
    }
}
