/*
 * Floating ball laid over an activity's content. show inflates and attaches the view once, the
 * ball toggles a menu, and refresh fills that menu from the FloatingConfig singleton. Tapping an
 * entry hands the item's link URL to PayLauncher.open with code 4. root and menu are created
 * lazily, so hide and refresh do nothing before the first show.
 */
package com.daldara.game.sdk.widget.floating;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.login.FloatingConfig;
import com.daldara.game.sdk.platform.PayLauncher;
import com.daldara.game.sdk.user.model.FloatingItem;

import app.core.ResourceUtil;

/**
 * SDK 的悬浮球：点球展开 FloatingConfig 的菜单项，点菜单项在 SDK 网页中打开其链接
 */
public class FloatingWindow {

    private final Activity activity;
    private View root;
    private LinearLayout menu;

    public FloatingWindow(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        // The view is inflated and added only on the first call; later calls just make it visible
        // again, so repeated shows do not stack views.
        if (root == null) {
            root = View.inflate(activity, ResourceUtil.getLayoutId("br_floating_window"), null);
            menu = root.findViewById(ResourceUtil.getViewId("br_floatingMenu"));
            root.findViewById(ResourceUtil.getViewId("br_floatingBall")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            });
            activity.addContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // refresh runs here, after menu is set, because any call before the first show returns
            // early.
            refresh();
        }
        root.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (root != null) {
            root.setVisibility(View.GONE);
            // Hiding also collapses the menu, so it is closed when the ball reappears.
            menu.setVisibility(View.GONE);
        }
    }

    /**
     * 按 FloatingConfig 当前的菜单项重建菜单，有新消息的项带“•”
     */
    public void refresh() {
        // Returns without touching the menu when no items are configured, leaving entries from an
        // earlier refresh in place.
        if (menu == null || FloatingConfig.getInstance().getFloatingItems() == null) {
            return;
        }
        // Clearing first keeps repeated refreshes from adding duplicate entries.
        menu.removeAllViews();
        for (final FloatingItem item : FloatingConfig.getInstance().getFloatingItems()) {
            TextView entry = new TextView(activity);
            entry.setText(item.isNewMsg() ? item.getName() + " •" : item.getName());
            entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle extras = new Bundle();
                    extras.putString(SDKActivity.INTENT_KEY_WEB_VIEW_URL, item.getLinkUrl());
                    new PayLauncher(activity).open(4, extras);
                }
            });
            menu.addView(entry);
        }
    }
}
