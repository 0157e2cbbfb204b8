/*
 * Keeps login, prompt-count, floating position, timestamp and device-id values in one private
 * SharedPreferences file. Writes use apply, so they return before the data reaches disk, while
 * later reads in the same process already see the new values.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    public SharedPreferences prefs;

    public PreferenceStore(Context ctx) {
        prefs = ctx.getSharedPreferences("xiyoupay_local_sp", Context.MODE_PRIVATE);
    }

    /**
     * A null name clears the stored user but leaves the is_last_login flag as it was; a non-null
     * name also sets the flag to true.
     */
    public void saveLastLoginUser(String username) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("last_login_userid", username);
        if(username != null) {
            editor.putBoolean("is_last_login", true);
        }
        editor.apply();
    }

    public void incrementBindTipCount() {
        // Read-modify-write: the count is read, incremented and stored, starting from 0 when
        // absent.
        prefs.edit().putInt("bind_mobile_auto_tip_count", getBindTipCount() + 1).apply();
    }

    public int getBindTipCount() {
        return prefs.getInt("bind_mobile_auto_tip_count", 0);
    }

    public String getLastLoginUser() {
        return prefs.getString("last_login_userid", null);
    }

    public boolean isLastLogin() {
        return prefs.getBoolean("is_last_login", false);
    }

    public void clearLastLogin() {
        prefs.edit().putBoolean("is_last_login", false).apply();
    }

    public void savePortraitPosition(int edge, int offset) {
        savePair("float_w_v", edge, offset);
    }

    public int[] getPortraitPosition() {
        return loadPair("float_w_v");
    }

    public void saveLandscapePosition(int edge, int offset) {
        savePair("float_w_h", edge, offset);
    }

    public int[] getLandscapePosition() {
        return loadPair("float_w_h");
    }

    /**
     * Stores the current time in milliseconds; the getter returns 0 when nothing was saved.
     */
    public void saveDayLoginLimitTime() {
        prefs.edit().putLong("day_login_limt_time", System.currentTimeMillis()).apply();
    }

    public long getDayLoginLimitTime() {
        return prefs.getLong("day_login_limt_time", 0);
    }

    public void saveDayLoginMaxTime() {
        prefs.edit().putLong("day_login_max_time", System.currentTimeMillis()).apply();
    }

    public long getDayLoginMaxTime() {
        return prefs.getLong("day_login_max_time", 0);
    }

    /**
     * Zero matches the getter's default, so after a reset the value reads the same as never saved.
     */
    public void resetDayLoginMaxTime() {
        prefs.edit().putLong("day_login_max_time", 0).apply();
    }

    public void saveDevId(String devId) {
        prefs.edit().putString("app_dev_id", devId).apply();
    }

    public String getDevId() {
        return prefs.getString("app_dev_id", null);
    }

    private void savePair(String key, int x, int y) {
        // Stored as text, so edge 1 and offset 250 become "1,250".
        prefs.edit().putString(key, x + "," + y).apply();
    }

    /**
     * Parses "1,250" back to {1, 250}; returns null when the key is absent, when the text does not
     * split into exactly two parts, or when either part is not an integer.
     */
    private int[] loadPair(String key) {
        String posStr = prefs.getString(key, null);
        if (posStr == null) {
            return null;
        } else {
            try {
                String[] tokens = posStr.split(",");
                if (tokens.length == 2) {
                    return new int[] {Integer.parseInt(tokens[0]), Integer.parseInt(tokens[1])};
                } else {
                    return null;
                }
            } catch (Exception e) {
                return null;
            }
        }
    }
}
