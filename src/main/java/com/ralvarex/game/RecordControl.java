/*
 * Records microphone audio to a file and plays a recorded file back, reporting the end of playback
 * to a Lua function through the Cocos2d-x bridge. One shared instance from getInstance holds at
 * most one MediaRecorder and one MediaPlayer. A non-null field means that part is busy, and both
 * startRecord and playRecord return early while their part is busy. startRecord and stopRecord
 * work as a pair, with stopRecord returning the recording's length, and releaseAll frees both
 * parts at once.
 */
package com.ralvarex.game;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class RecordControl {
    private static RecordControl instance = null;

    private MediaPlayer mPlayer = null;
    private MediaRecorder mRecorder = null;
    private long mStartTime = 0;
    private String mStrOutputFile = "";
    private boolean mIsRecording = false;
    /**
     * Lua function id given to playRecord; 0 means no callback is pending.
     */
    private int mLuaFunctionPlayCallback = 0;

    public static RecordControl getInstance()
    {
        if (instance == null) {
            instance = new RecordControl();
        }

        return instance;
    }

    public void startRecord(String strOutputFile) {
        // Only one recording at a time; a second call is ignored and its strOutputFile is not
        // used.
        if (mRecorder != null) {
            return;
        }

        mRecorder = new MediaRecorder();
        // MediaRecorder needs this order: audio source, then output format, then output file and
        // encoder, then prepare and start.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mRecorder.setOutputFile(strOutputFile);
        // AMR narrowband audio in a 3GPP container.
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        try {
            mRecorder.prepare();
        } catch (IOException e) {
            Log.e("record=", "prepare() failed"+strOutputFile);
            e.printStackTrace();
            // Releasing and clearing the recorder here lets a later startRecord try again;
            // mIsRecording stays false.
            mRecorder.release();
            mRecorder = null;
            return;
        }

        mRecorder.start();
        mStartTime = System.currentTimeMillis();
        mIsRecording = true;
    }

    public long stopRecord() {
        if (mRecorder == null) {
            return 0;
        }

        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when no audio came in yet (a very short press); the recorder is released all the same.
            Log.e("record=", "stop() failed");
        }
        mRecorder.release();
        mRecorder = null;
        mIsRecording = false;

        // Elapsed milliseconds since startRecord: a start at 1000 and a stop at 3500 return 2500.
        // With no recorder the method has already returned 0.
        return System.currentTimeMillis()-mStartTime;
    }

    public void playRecord(String strPlayFile, int luaFunctionCallback) {
        // A call while playing is ignored, and its callback id is dropped without being called.
        if (mPlayer!= null) {
            return;
        }

        mPlayer = new MediaPlayer();
        // Stored before the try so that the IOException path below can report "error" to it.
        mLuaFunctionPlayCallback = luaFunctionCallback;

        try {
            mPlayer.setDataSource(strPlayFile);
            mPlayer.prepare();
            mPlayer.start();

            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Clearing mPlayer lets the next playRecord start; the callback fires once
                    // with "ok" and is reset to 0 so it cannot fire again.
                    mPlayer.release();
                    mPlayer = null;

                    if (mLuaFunctionPlayCallback != 0) {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mLuaFunctionPlayCallback, "ok");
                        mLuaFunctionPlayCallback = 0;
                    }
                }
            });
            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    mPlayer.release();
                    mPlayer = null;

                    if (mLuaFunctionPlayCallback != 0) {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mLuaFunctionPlayCallback, "error");
                        mLuaFunctionPlayCallback = 0;
                    }

                    // Handled: false would make MediaPlayer call onCompletion next, on the released player.
                    return true;
                }
            });

        } catch (IOException e) {
            // setDataSource or prepare failed, for example when no file exists at strPlayFile; the
            // caller gets the same "error" reply as from onError.
            mPlayer.release();
            mPlayer = null;
            if (mLuaFunctionPlayCallback != 0) {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mLuaFunctionPlayCallback, "error");
                mLuaFunctionPlayCallback = 0;
            }
        }
    }

    public void stopPlayRecord() {
        if (mPlayer == null) {
            return;
        }

        // Stops playback by release alone, so neither listener runs and the stored callback is not
        // called; the next playRecord overwrites it.
        mPlayer.release();
        mPlayer = null;
    }

    public void releaseAll() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }

        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }

        // Resets the recording state only; mLuaFunctionPlayCallback is left as it is.
        mStartTime = 0;
        mIsRecording = false;
    }

    public boolean isRecording() {
        return mIsRecording;
    }
}
