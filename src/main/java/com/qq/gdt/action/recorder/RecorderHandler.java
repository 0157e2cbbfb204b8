/*
 * Keeps action and event records in persistent stores and uploads them in batches, doing every
 * step as a message on one Looper. Message codes 2 and 3 record, 4 and 5 fetch and upload, 6 and 7
 * release, 8 and 9 delete, and 1 is a 30-second self-repeating poll. While a batch is being
 * uploaded, its records sit in pendingActions or pendingEvents, and later fetches skip them so
 * they are not sent twice. Upload callbacks never change these sets or stores directly; they post
 * messages back. All changes therefore happen inside handleMessage.
 */
package com.qq.gdt.action.recorder;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qq.gdt.action.GdtSdk;
import com.qq.gdt.action.net.ReportResult;
import com.qq.gdt.action.net.callback.ReportCallback;
import com.qq.gdt.action.recorder.model.ActionRecord;
import com.qq.gdt.action.recorder.model.EventRecord;
import com.qq.gdt.action.report.ReportSender;
import com.qq.gdt.action.storage.Record;
import com.qq.gdt.action.storage.RecordStore;
import com.qq.gdt.action.storage.RecordStoreFactory;
import com.qq.gdt.action.util.Logger;
import com.qq.gdt.action.util.NetworkUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * action、event处理
 */
class RecorderHandler extends Handler {

  /**
   * Removing and skipping depend on the equals and hashCode of the record classes.
   */
  private Set<ActionRecord> pendingActions = new HashSet<>();
  private Set<EventRecord> pendingEvents = new HashSet<>();
  private final RecordStore actionBuffer;
  private final RecordStore eventBuffer;

  RecorderHandler(Looper looper) {
    super(looper);
    // Either store may be null; every branch that uses one checks it and only logs when it is
    // missing.
    actionBuffer = RecordStoreFactory.create("action_records", ActionRecord.class, false);
    eventBuffer = RecordStoreFactory.create("events", EventRecord.class, false);
    // 30s 后开始轮询
    sendEmptyMessageDelayed(1, 30000L);
  }

  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
      case 2: // 记录Action
        if (actionBuffer != null) {
          // The sender must put a Record in msg.obj.
          Record action = (Record) msg.obj;
          Logger.log("RecorderHandler_Action", "记录Action : %s", action);
          actionBuffer.add(action);
        } else {
          Logger.log("actionRecordBuffer is null , cannot add");
        }

        break;
      case 3: // 记录Event
        if (eventBuffer != null) {
          Record event = (Record) msg.obj;
          Logger.log("RecorderHandler_Event", "记录Event : %s", event);
          eventBuffer.add(event);
        } else {
          Logger.log("eventBuffer is null , cannot add");
        }

        break;
      case 4: // 上报Action
        if (actionBuffer != null) {
          if (NetworkUtil.isConnected(GdtSdk.getInstance().getContext())) {
            Logger.log("RecorderHandler_Action", "上报Action，有网络");
            // Asks the store for 30 records. The batch may include records still being uploaded by
            // an earlier request.
            List<ActionRecord> records = actionBuffer.fetch(30);
            if (records != null) {
              // Example: fetch returns A, B and C while A is pending. Only B and C are marked
              // pending and uploaded. This requires fetch to return a mutable list.
              records.removeAll(pendingActions);
              pendingActions.addAll(records);

              reportActions(records);
            }
          } else {
            Logger.log("RecorderHandler_Action", "上报Action，无网络");
          }

        } else {
          Logger.log("actionRecordBuffer is null , cannot report");
        }

        break;
      case 5: // 上报Event
        if (eventBuffer != null) {
          if (NetworkUtil.isConnected(GdtSdk.getInstance().getContext())) {
            Logger.log("RecorderHandler_Event", "上报Event，有网络");
            List<EventRecord> records = eventBuffer.fetch(30);
            if (records != null) {
              records.removeAll(pendingEvents);
              pendingEvents.addAll(records);

              reportEvents(records);
            }

          } else {
            Logger.log("RecorderHandler_Event", "上报Event，无网络");
          }
        } else {
          Logger.log("eventBuffer is null , cannot report");
        }

        break;
      case 6: // 释放上报中的Action
        // The posted list is the same batch that was marked pending, so exactly those records
        // become fetchable again.
        List<ActionRecord> releasedActions = (List<ActionRecord>) msg.obj;
        pendingActions.removeAll(releasedActions);
        break;
      case 7: // 释放上报中的Event
        List<EventRecord> releasedEvents = (List<EventRecord>) msg.obj;
        pendingEvents.removeAll(releasedEvents);
        break;
      case 8: // 删除已上报的Action
        if (actionBuffer != null) {
          List<ActionRecord> removed = (List<ActionRecord>) msg.obj;
          // Permanently deletes an uploaded batch from the store; this is only posted after a
          // result code of 0.
          actionBuffer.remove(removed);
        } else {
          Logger.log("actionRecordBuffer is null , cannot remove");
        }
        break;
      case 9: // 删除已上报的Event
        if (eventBuffer != null) {
          List<EventRecord> removed = (List<EventRecord>) msg.obj;
          eventBuffer.remove(removed);
        } else {
          Logger.log("eventBuffer is null , cannot remove");
        }

        break;
      case 1: // 轮询
        Logger.log("RecorderHandler", "轮询，间隔30s");
        // Re-arms itself after every run, so polling repeats every 30 s for as long as the looper
        // runs.
        RecordReporter.poll();
        sendEmptyMessageDelayed(1, 30000L);
        break;
    }
  }

  /**
   * Posting instead of editing pendingActions here keeps that set changed only inside
   * handleMessage, whichever thread calls this.
   */
  private void releaseActions(List<ActionRecord> records) {
    if (records != null && records.size() > 0) {
      Message message = obtainMessage(6);
      message.obj = records;
      sendMessage(message);
    }
  }

  private void releaseEvents(List<EventRecord> records) {
    if (records != null && records.size() > 0) {
      Message message = obtainMessage(7);
      message.obj = records;
      sendMessage(message);
    }
  }

  private void reportActions(final List<ActionRecord> records) {
    if (records != null && records.size() > 0) {
      JSONArray actions = new JSONArray();
      for (ActionRecord record : records) {
        JSONObject json = new JSONObject();
        try {
          // Every action carries the fixed eventId 1011. putOpt leaves out any key whose value is
          // null.
          json.putOpt("eventId", 1011)
              .putOpt("actionType", record.getActionType())
              .putOpt("uniqActionId", record.getUniqActionId())
              .putOpt("session_id", record.getSessionId());
          // A record whose JSON fails is left out of the array but stays in the batch that gets
          // deleted or released.
          actions.put(json);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      // A false return means the send did not go out, so the batch is released here for a later
      // fetch.
      boolean success = ReportSender.send(actions, true, new ReportCallback() {
        @Override
        public void onResponse(int statusCode, ReportResult reportResult) {
          // Records are deleted from the store only when the result code is 0; otherwise they stay
          // stored and can be fetched again. The release comes after the delete, so a report queued
          // in between does not fetch them again.
          if (reportResult.getCode() == 0) {
            Message message = obtainMessage(8);
            message.obj = records;
            sendMessage(message);
          }
          releaseActions(records);
        }

        @Override
        public void onFailure(Throwable error) {
          // On a transport failure the records stay in the store and become eligible for the next
          // report.
          releaseActions(records);
        }
      });

      if (!success) {
        releaseActions(records);
      }

    }
  }

  private void reportEvents(final List<EventRecord> records) {
    if (records != null && records.size() > 0) {
      JSONArray events = new JSONArray();
      for (EventRecord record : records) {
        // Each event supplies its own JSON, unlike actions, which are built field by field above.
        events.put(record.toJson());
      }

      boolean success = ReportSender.send(events, true, new ReportCallback() {
        @Override
        public void onResponse(int statusCode, ReportResult reportResult) {
          // Same delete-then-release order as for actions.
          if (reportResult.getCode() == 0) {
            Message m = obtainMessage(9);
            m.obj = records;
            sendMessage(m);
          }

          releaseEvents(records);
        }

        @Override
        public void onFailure(Throwable error) {
          // On failure the events stay stored and are only released, so a later report can fetch
          // them again.
          releaseEvents(records);
        }
      });

      if (!success) {
        releaseEvents(records);
      }

    }
  }
}
