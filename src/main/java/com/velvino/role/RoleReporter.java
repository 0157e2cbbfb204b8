/*
 * Reports game role data to a server in the background with limited retries. enqueue stores each
 * RoleData in a shared concurrent map with an attempt counter of 1, then starts or wakes a worker
 * thread. Every five seconds the worker resends each entry whose counter is 3 or less,
 * incrementing the counter first, and drops entries once the counter passes 3. Any server response
 * removes the entry, while transport failures and exceptions leave it for the next pass.
 */
package com.velvino.role;

import android.text.TextUtils;

import com.velvino.QMSDKClient;
import com.velvino.constants.AppConstants;
import com.velvino.common.network.request.HttpRequestClient;
import com.velvino.logging.ApiCallLogger;
import com.velvino.model.data.RoleData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RoleReporter {
    /**
     * Maps each pending role to its attempt counter; re-enqueuing an equal key resets the counter
     * to 1.
     */
    private static Map<RoleData, Integer> roleMap;
    private static RoleThread thread;
    private static volatile RoleReporter instance;


    public static RoleReporter getInstance() {
        if (instance == null) {
            synchronized (RoleReporter.class) {
                if (instance == null) {
                    roleMap = new ConcurrentHashMap<RoleData, Integer>();
                    thread = new RoleThread();
                    instance = new RoleReporter();
                }
            }
        }
        return instance;
    }

    public synchronized void enqueue(RoleData roleData) {
        if (roleMap != null) {
            roleMap.put(roleData, 1);
        }
        if (thread != null) {
            if (thread.isAlive()) {
                if (thread.getState().equals(Thread.State.WAITING)) {
                    thread.notify();
                }
            } else {
                // A terminated thread cannot be started again, so a fresh one replaces it; a
                // never-started thread is started as is.
                if (thread.getState().equals(Thread.State.TERMINATED)) {
                    thread = new RoleThread();
                }
                thread.start();
            }
        }
    }

    static class RoleThread extends Thread {
        @Override
        public void run() {
            while (true) {
                if (roleMap == null) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                //遍历hashmap
                Object[] roleDatas = roleMap.keySet().toArray();
                // Iterates over a snapshot of the keys, so entries removed by callbacks during the
                // pass do not disturb the loop.
                int length = roleDatas.length;
                for (int i = 0; i < length; i++) {
                    RoleData roleData = (RoleData) roleDatas[i];
                    // The null check covers entries removed since the snapshot was taken.
                    if (roleMap.get(roleData) != null && roleMap.get(roleData) > 0) {
                        int value = roleMap.get(roleData);
                        // Trace: an entry is enqueued at 1, and passes raise it to 2, 3 and 4 with
                        // a send each time. The fourth pass removes it, so there are at most three
                        // sends.
                        if (value > 3) {
                            roleMap.remove(roleData);
                        } else {
                            value += 1;
                            roleMap.put(roleData, value);
                            //再次提交
                            sendRole(roleData);
                        }
                    }
                }
            }
        }
    }

    /**
     * 游戏角色上报
     */
    private static void sendRole(final RoleData roleData) {
        try {
            // Without a uid nothing is sent, yet the worker has already raised the counter, so
            // such entries are dropped after three passes.
            if (TextUtils.isEmpty(AppConstants.uid)) {
                ApiCallLogger.getInstance().log(5, "", null, "uid is null");
                return;
            }
            HttpRequestClient.sendPostRequest("/Api/Rolemember/Roleinfo", roleData, Object.class, new HttpRequestClient.ResultHandler<Object>(QMSDKClient.getInstance().getContext()) {
                @Override
                public void onSuccess(Object object, boolean success, String masg) {
                    if (success) {
                        ApiCallLogger.getInstance().logDebug("角色上报成功", object, masg);
                    } else {
                        ApiCallLogger.getInstance().logError(null, "角色上报失败！", "masg=" + masg);
                    }
                    // Removed on any response, so a server-reported failure is not retried.
                    roleMap.remove(roleData);
                }

                @Override
                public void onFailure(Throwable e) {
                    // The entry stays in the map and is retried until its counter passes 3.
                    ApiCallLogger.getInstance().logError(e, "角色上报失败！");
                }
            });
        } catch (Exception e) {
            ApiCallLogger.getInstance().logError(e, "角色上报失败！", "msg=" + e.getMessage());
        }
    }
}
