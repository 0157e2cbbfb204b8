package androidx.appcompat.app;

import android.app.ActionBar;
import android.app.Activity;

/**
 * Stand-in for androidx AppCompat's activity (Google's Maven is not reachable here): the support
 * action bar is the platform one, so the theme must give the activity an action bar.
 */
public class AppCompatActivity extends Activity {

    public SupportActionBar getSupportActionBar() {
        ActionBar actionBar = getActionBar();
        return actionBar == null ? null : new SupportActionBar(actionBar);
    }

    /** The one member the callers use, passed on to the platform action bar. */
    public static class SupportActionBar {
        private final ActionBar actionBar;

        SupportActionBar(ActionBar actionBar) {
            this.actionBar = actionBar;
        }

        public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
            actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
        }
    }
}
