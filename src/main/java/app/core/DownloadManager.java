/*
 * Downloads URLs with OkHttp into a temp file, resuming from that file's length with a Range
 * header, then renames it to the target file. Progress, update, error and completion events from
 * the callback are posted through MessageDispatcher.postMain back to this object's onResult, which
 * routes them to the DownloadListener registered for the URL. The shared state is the listeners
 * and calls maps, both keyed by URL. download fills them, onResult removes entries when a download
 * ends or its listener is gone, and cancel and cancelAll drop calls. At most one call is tracked
 * per URL.
 */
package app.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadManager implements MessageDispatcher.MessageListener {
    /**
     * Codes passed as what to postMain and matched in onResult. PROGRESS is sent once when the
     * response starts, and UPDATE repeatedly while bytes arrive.
     */
    public static final int MSG_PROGRESS = 0;
    public static final int MSG_ERROR = 1;
    public static final int MSG_COMPLETE = 2;
    public static final int MSG_UPDATE = 3;
    /**
     * Stripped from the end of the temp path when renaming to the target file fails.
     */
    public static final String TEMP_SUFFIX = ".temp";

    /**
     * Payload for MSG_ERROR and MSG_COMPLETE: the url plus either the error message or the
     * finished file.
     */
    public class TaskMessage {
        public String message;
        public String url;
        public File file;
    }

    public static DownloadManager instance;
    public OkHttpClient client;
    public HashMap<String, DownloadListener> listeners;
    public HashMap<String, Call> calls;

    /**
     * Lazily creates one shared instance with double-checked locking; the public constructor still
     * lets callers build separate instances.
     */
    public static DownloadManager getInstance() {
        if(instance == null) {
            synchronized (DownloadManager.class) {
                if(instance == null)
                    instance = new DownloadManager();
            }
        }
        return instance;
    }

    public DownloadManager() {
        // Read and write timeouts are 6 seconds; the connect timeout stays at OkHttp's default.
        this.client = new OkHttpClient.Builder()
                .readTimeout(6000, TimeUnit.MILLISECONDS)
                .writeTimeout(6000, TimeUnit.MILLISECONDS)
                .build();
        this.listeners = new HashMap<>();
        this.calls = new HashMap<>();
    }


    private void sendProgress(String url, int contentLength, int readed) {
        // The url travels as sendObj, and the total and read counts as arg1 and arg2.
        MessageDispatcher.postMain(this, MSG_PROGRESS, contentLength, readed, url);
    }

    private void sendComplete(String url, File file) {
        TaskMessage msg = new TaskMessage();
        msg.url = url;
        msg.file = file;
        MessageDispatcher.postMain(this, MSG_COMPLETE, msg);
    }

    private void sendError(String url, String message) {
        TaskMessage msg = new TaskMessage();
        msg.url = url;
        msg.message = message;
        MessageDispatcher.postMain(this, MSG_ERROR, msg);
    }

    private void sendUpdate(final String url, int contentLength, int readed) {
        MessageDispatcher.postMain(this,MSG_UPDATE,contentLength,readed,url);
    }

    @Override
    public void onResult(int what, int arg1, int arg2, Object sendObj) {
        String url;
        if(what == MSG_PROGRESS) {
            url = (String) sendObj;
            DownloadListener listener = listeners.get(url);
            if(listener != null) {
                listener.onProgress(url, arg1, arg2);
                return;
            }
        } else if(what == MSG_UPDATE) {
            url = (String)sendObj;
            DownloadListener l = listeners.get(url);
            if (l != null) {
                l.onUpdate(url, arg1, arg2);
                return;
            }
        } else if(MSG_ERROR == what) {
            if(sendObj instanceof TaskMessage) {
                TaskMessage msg = (TaskMessage)sendObj;

                calls.remove(msg.url);
                DownloadListener listener = listeners.remove(msg.url);
                if(listener != null) {
                    listener.onError(msg.url, msg.message);
                }
            }
            return;
        } else if(MSG_COMPLETE == what && sendObj instanceof TaskMessage) {
            TaskMessage msg = (TaskMessage)sendObj;
            DownloadListener listener = listeners.remove(msg.url);
            if(listener != null) {
                listener.onComplete(msg.url, msg.file);
            }
            calls.remove(msg.url);
            return;
        } else {
            return;
        }
        // no listener left for this url: drop the task
        calls.remove(url);
        listeners.remove(url);
    }

    public void cancel(String url) {
        // The call is removed before cancelling. A call cancelled before its response arrives
        // fails through onFailure, whose error then removes and notifies the listener; once the
        // body is being read, the cancellation sends no error.
        if(calls.containsKey(url)) {
            Call c = calls.remove(url);
            c.cancel();
        }
    }

    public void download(final String url, final File tempFile, final File targetFile, final DownloadListener listener) {
        // The temp file's current length is the resume point; for example, 1,000 bytes already
        // present requests "bytes=1000-".
        final long offset;
        if (tempFile.exists()) {
            offset = tempFile.length();
        } else {
            offset = 0;
        }

        // resume from the bytes already in the temp file
        final Request request = new Request.Builder()
                .url(url)
                .header("RANGE", "bytes=" + offset + "-")
                .build();
        // newBuilder().build() makes a client that shares this client's configuration and
        // connection pool.
        final Call call = client.newBuilder().build().newCall(request);

        // The listener is stored before the duplicate check, so calling download again for a URL
        // already in calls only replaces its listener and starts nothing.
        listeners.put(url, listener);
        if(calls.containsKey(url)) {
            return;
        }
        calls.put(url, call);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // OkHttp also reports cancellation here, so a call cancelled before its response
                // reaches the listener as onError.
                String msg = e == null ? "Unknow" : e.getMessage();
                sendError(url, msg);
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                ResponseBody body = response.body();
                long cl = body.contentLength();

                // For a 206 reply the body holds only the remaining bytes, so the total is body
                // length plus offset. For example, 1,000 saved plus a 4,000-byte body gives 5,000,
                // with counting starting at 1,000; an unknown body length is -1 from OkHttp.
                int contentLength = (int)(cl + offset);
                int readLen = (int) offset;
                int code = response.code();
                try {
                    if (code == HttpsURLConnection.HTTP_PARTIAL) {
                        fileOutputStream = new FileOutputStream(tempFile, true);
                    } else if (code == HttpsURLConnection.HTTP_OK) {
                        readLen = 0;
                        contentLength = (int) body.contentLength();
                        fileOutputStream = new FileOutputStream(tempFile);
                    } else {
                        sendError(url, response.message());
                        return;
                    }
                    // Sent once before reading so the listener sees the starting position.
                    sendProgress(url, contentLength, readLen);

                    inputStream = body.byteStream();
                    byte[] bytes = new byte[1024 * 10];
                    int len;
                    // sendTime starts at 0, so the first chunk always triggers an update. After
                    // that, updates go out only when more than 300 ms have passed, so the last
                    // bytes may arrive with no update after them.
                    long sendTime = 0;
                    while ((len = inputStream.read(bytes)) != -1) {
                        fileOutputStream.write(bytes, 0, len);
                        readLen += len;
                        long now = System.currentTimeMillis();
                        long delta = now - sendTime;
                        if(delta > 300) {
                            sendUpdate(url, contentLength, readLen);
                            sendTime = now;
                        }
                    }
                    // Closed before renaming so all bytes are written; the second close in finally
                    // has no effect.
                    fileOutputStream.close();
                    // If renaming to targetFile fails, the temp file is renamed in place with a
                    // trailing ".temp" removed, for example "/d/a.apk.temp" to "/d/a.apk", and
                    // that file is reported as complete. Pattern.quote keeps the dot literal.
                    if (tempFile.renameTo(targetFile) == false) {
                        File rf = new File(
                            tempFile.getAbsolutePath().replaceAll(Pattern.quote(TEMP_SUFFIX) + "$", ""));
                        tempFile.renameTo(rf);
                        sendComplete(url, rf);
                    } else {
                        sendComplete(url, targetFile);
                    }
                } catch (Exception e) {
                    // Exceptions from a cancelled call are not reported, which leaves the listener
                    // registered.
                    if (!call.isCanceled()) {
                        sendError(url, e.getMessage());
                    }
                } finally {
                    try {
                        if (fileOutputStream != null)
                            fileOutputStream.close();
                        if (inputStream != null)
                            inputStream.close();
                    } catch (IOException e1) {

                    }
                }
            }
        });
    }

    public void cancelAll() {
        // Cancels every tracked call and empties calls but keeps listeners. Calls still waiting
        // for a response fail through onFailure, and the resulting error removes each listener.
        for(String k : calls.keySet()) {
            Call c = calls.get(k);
            if(c != null)
                c.cancel();
        }
        calls.clear();
    }

    /**
     * Callbacks for one URL arrive through onResult: onProgress once with the starting count,
     * onUpdate as bytes arrive, then onComplete or onError.
     */
    public interface DownloadListener {
        void onProgress(String url, int contentLength, int readed);
        void onComplete(String url, File file);
        void onError(String url, String message);
        void onUpdate(String url, int contentLength, int readed);
    }
}
