/*
 * Gates app launch behind a one-time permission prompt, then opens the main screen. On the first
 * run, it builds a PermissionUtil, posts an SDK config request and shows a PermissionDialog once
 * the reply or failure arrives. Accepting requests the permissions, and their result, passed in
 * through onRequestPermissionsResult, leads to startMainActivity. Later runs only fetch the config
 * and go straight on. The config reply copies its agreement values into static AppConstants
 * fields, and startMainActivity starts whichever class the manifest meta-data names.
 */
package com.velvino.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.velvino.common.base.BaseActivity;
import com.velvino.common.network.request.HttpRequestClient;
import com.velvino.constants.AppConstants;
import com.velvino.model.protocol.bean.ConfigMsg;
import com.velvino.model.protocol.params.NoDataParams;
import com.velvino.othersdk.manager.AdManager;
import com.velvino.utils.PermissionUtil;
import com.velvino.utils.SharedPreferenceUtil;
import com.velvino.view.PermissionDialog;
import com.velvino.view.TextTipDialog;

import java.util.List;

public class MHPerActivity extends BaseActivity {

    private ImageView kl_splash_iv;
    private PermissionUtil permissionUtils;
    /**
     * Filled with this activity's manifest entry; it stays null if the lookup fails, and then
     * startMainActivity never navigates.
     */
    protected ActivityInfo info = null;
    /**
     * Milliseconds that startMainActivity waits before launching the next activity.
     */
    private int delay = 200;

    @Override
    protected String layoutName() {
        return "yuex_activity_per";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        kl_splash_iv = findViewById(resourceId("kl_splash_iv", "id"));
        try {
            // GET_META_DATA is required for info.metaData to be populated, which startMainActivity
            // reads.
            info = this.getPackageManager().getActivityInfo(this.getComponentName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The flag is false until showPerDialog has run once, so only that first launch builds the
        // permission helper and shows the dialog.
        if (!SharedPreferenceUtil.getInstance(MHPerActivity.this).getBoolean("first_login", false)) {
            // Both granted and refused results continue to the main activity, and the refused list
            // is ignored.
            permissionUtils = PermissionUtil.getDefault(this, new PermissionUtil.PerListener() {
                @Override
                public void onSuccess() {
                    startMainActivity();
                }

                @Override
                public void onFail(List<String> refused) {
                    startMainActivity();
                }
            });
            // The dialog appears after the request returns either way, so the agreement values are
            // copied first whenever the server answers successfully.
            HttpRequestClient.sendOnlyPostRequest("/api/common/sdkConfig", new NoDataParams(), ConfigMsg.class, new HttpRequestClient.ResultHandler<ConfigMsg>(this) {
                @Override
                public void onSuccess(ConfigMsg config, boolean isSuccess, String message) {
                    if (isSuccess) {
                        AppConstants.agree1 = config.getAgree();
                        AppConstants.useragree = config.getUseragree();
                    }
                    showPerDialog();
                }

                @Override
                public void onFailure(Throwable t) {
                    showPerDialog();
                }
            });
        } else {
            // Same config fetch as the first-run branch, but navigation follows directly with no
            // dialog.
            HttpRequestClient.sendOnlyPostRequest("/api/common/sdkConfig", new NoDataParams(), ConfigMsg.class, new HttpRequestClient.ResultHandler<ConfigMsg>(this) {
                @Override
                public void onSuccess(ConfigMsg config, boolean isSuccess, String message) {
                    if (isSuccess) {
                        AppConstants.agree1 = config.getAgree();
                        AppConstants.useragree = config.getUseragree();
                    }
                    startMainActivity();
                }

                @Override
                public void onFailure(Throwable t) {
                    startMainActivity();
                }
            });
        }
    }

    private void showPerDialog() {
        new PermissionDialog(MHPerActivity.this, new PermissionDialog.PListener() {
            @Override
            public void success() {
                // permissionUtils is only assigned in the first-run branch of onCreate, which is
                // the branch that calls this method.
                if (permissionUtils != null) {
                    permissionUtils.requestPermissions();
                }
            }

            @Override
            public void cancel() {
                // Declining sets this static flag, then a tip dialog must be confirmed before
                // navigation.
                AppConstants.showPermission = true;
                new TextTipDialog(MHPerActivity.this, new TextTipDialog.TListener() {
                    @Override
                    public void success() {
                        startMainActivity();
                    }
                }).show();
            }
        }).show();
        // Saved as soon as the dialog is shown, so a later launch skips the prompt even if this
        // one was closed without an answer.
        SharedPreferenceUtil.getInstance(MHPerActivity.this).setBoolean("first_login", true);
    }

    // Launches the activity named by the "mainAct" meta-data of this activity.
    public void startMainActivity() {
        // Runs on every route out of this activity, before the delayed launch.
        AdManager.getInstance().init(getApplication());
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (info != null) {
                    String clazz = info.metaData.getString("mainAct");
                    try {
                        Class<?> activityClazz = Class.forName(clazz);
                        Intent intent = new Intent(MHPerActivity.this, activityClazz);
                        startActivity(intent);
                        // Finishing removes this screen from the back stack, so Back from the main
                        // activity does not return here.
                        finish();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, delay);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarding the result lets PermissionUtil call its PerListener, which is what moves a
        // first run onward after the request.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionUtils != null) {
            permissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
