/*
 * Walks the floating ball through one login session. AccountManager.setLoginMessage fills
 * AppConstants and turns on AppConfig.isShow, FloatUtils.showFloat shows the ball, and clicks on
 * its logo and menu start account pages from the game activity. The menu items carry the login's
 * userurl and serviceurl, and an item whose link is empty starts nothing. A second login message
 * that carries platformurl makes the logo open the platform page directly, and
 * AccountManager.logout clears uid, userUrl and isShow.
 */
package com.velvino.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.velvino.constants.AppConfig;
import com.velvino.constants.AppConstants;
import com.velvino.manager.AccountManager;
import com.velvino.model.protocol.bean.LoginMessage;
import com.velvino.platform.PlatformWebViewActivity;
import com.velvino.ui.activity.KLUserInfoActivity;
import com.velvino.ui.view.FloatView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.velvino.utils.floats") // its own class loader: the ball follows this test's application
public class FloatUtilsTest {

    @Test
    public void theLoginShowsTheBallWhoseMenuOpensTheAccountPagesAndLogoutClearsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.mApplication = app;
        FloatUtils floats = FloatUtils.getInstance();
        // A resumed plain activity acts as the game, and page starts are read from its shadow.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // strategy_site and platformurl are empty, so the strategy item must open nothing and the
        // logo must open the menu rather than a platform page.
        LoginMessage login = new com.google.gson.Gson().fromJson("{\"uid\":\"10001\",\"gametoken\":\"t\",\"userurl\":\"http://127.0.0.1/user\","
                + "\"serviceurl\":\"http://127.0.0.1/service\",\"strategy_site\":\"\",\"platformurl\":\"\"}", LoginMessage.class);
        AccountManager.setLoginMessage(login);
        assertEquals("10001", AppConstants.uid);
        assertTrue(AppConfig.isShow);

        floats.showFloat();
        FloatView ball = floats.getFloatView();
        assertEquals(View.VISIBLE, ball.getVisibility());
        RadioGroup menu = ball.findViewById(app.getResources().getIdentifier("float_rg", "id", app.getPackageName()));
        View logo = ball.findViewById(app.getResources().getIdentifier("float_iv_logo", "id", app.getPackageName()));
        // Each row holds a menu label and the url its page must carry; null marks the item that
        // has no link.
        String[][] items = {{"个人中心", "http://127.0.0.1/user"}, {"客服", "http://127.0.0.1/service"}, {"攻略", null}};
        for (int i = 0; i < items.length; i++) {
            // The logo is clicked again on every pass, and the menu must then be visible.
            logo.performClick();
            assertEquals(View.VISIBLE, menu.getVisibility());
            // Items are read at odd child indexes: i = 0, 1, 2 give 1, 3 and 5.
            RadioButton item = (RadioButton) menu.getChildAt(1 + 2 * i);
            assertEquals(items[i][0], item.getText());
            item.performClick();
            // Takes the started intent off the queue, so each pass sees only its own item's start.
            Intent page = shadowOf(game).getNextStartedActivity();
            if (items[i][1] == null) {
                assertNull("a link the login did not give opens nothing", page);
            } else {
                assertEquals(KLUserInfoActivity.class.getName(), page.getComponent().getClassName());
                assertEquals(items[i][1], page.getStringExtra("url"));
            }
        }

        logo.performClick();
        ((RadioButton) menu.getChildAt(7)).performClick();
        assertEquals("隐藏", ((RadioButton) menu.getChildAt(7)).getText());
        assertEquals(View.GONE, ball.getVisibility());
        AccountManager.setLoginMessage(new com.google.gson.Gson().fromJson("{\"uid\":\"10001\",\"platformurl\":\"http://127.0.0.1/p\"}", LoginMessage.class));
        floats.showFloat(); // shown again on the game's next resume; a platform link replaces the menu
        logo.performClick();
        Intent platform = shadowOf(game).getNextStartedActivity();
        assertEquals(PlatformWebViewActivity.class.getName(), platform.getComponent().getClassName());
        assertEquals("http://127.0.0.1/p", platform.getStringExtra("url"));

        AccountManager.logout();
        assertEquals("", AppConstants.uid);
        assertEquals("", AppConstants.userUrl);
        assertTrue(!AppConfig.isShow);
    }
}
