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
public class FloatUtlisTest {

    @Test
    public void theLoginShowsTheBallWhoseMenuOpensTheAccountPagesAndLogoutClearsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.mApplication = app;
        FloatUtlis floats = FloatUtlis.getInstance();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        LoginMessage login = new com.google.gson.Gson().fromJson("{\"uid\":\"10001\",\"gametoken\":\"t\","
                + "\"userurl\":\"http://127.0.0.1/user\",\"serviceurl\":\"\",\"platformurl\":\"\"}", LoginMessage.class);
        AccountManager.setLoginMessage(login);
        assertEquals("10001", AppConstants.uid);
        assertTrue(AppConfig.isShow);

        floats.showFloat();
        FloatView ball = floats.getFloatView();
        assertEquals(View.VISIBLE, ball.getVisibility());
        RadioGroup menu = ball.findViewById(app.getResources().getIdentifier("float_rg", "id", app.getPackageName()));
        ball.findViewById(app.getResources().getIdentifier("float_iv_logo", "id", app.getPackageName())).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        RadioButton user = (RadioButton) menu.getChildAt(1);
        assertEquals("个人中心", user.getText());
        user.performClick();
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(KLUserInfoActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/user", page.getStringExtra("url"));
        ((RadioButton) menu.getChildAt(3)).performClick();
        assertNull("a link the login did not give opens nothing", shadowOf(game).getNextStartedActivity());

        ((RadioButton) menu.getChildAt(7)).performClick();
        assertEquals("隐藏", ((RadioButton) menu.getChildAt(7)).getText());
        assertEquals(View.GONE, ball.getVisibility());

        AccountManager.logout();
        assertEquals("", AppConstants.uid);
        assertEquals("", AppConstants.userUrl);
        assertTrue(!AppConfig.isShow);
    }
}
