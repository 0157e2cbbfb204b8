/*
 * Lists saved login histories. Tapping a row posts that account and its decoded password to the
 * caller's handler in the message's Bundle, then closes the dialog.
 */
package com.daldara.game.sdk.widget;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.daldara.game.common.code.impl.MD5Decode;
import com.daldara.game.sdk.account.SdkHelper;
import com.daldara.game.sdk.adapter.SelectHistoriesListAdapter;
import com.daldara.game.sdk.user.model.LoginHistory;

import java.util.List;

/**
 * 登录历史选择：点一行把账号与解码后的密码（Bundle 的 "account"、"password"）发给 handler；
 * 每行的删除区删掉该条历史
 */
public class SelectHistoriesUserDialog extends BaseDialog {

    public SelectHistoriesUserDialog(final Activity activity, final Handler handler, final List<LoginHistory> histories) {
        super(activity);
        // Overrides the base class setting, so a touch outside closes this picker.
        setCanceledOnTouchOutside(true);
        ListView list = new ListView(activity);
        list.setAdapter(new SelectHistoriesListAdapter(activity, histories, true));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same histories list the adapter was built from, so rows and
                // list entries must stay in step.
                LoginHistory history = histories.get(position);
                Bundle data = new Bundle();
                data.putString("account", history.getAccount());
                // The stored password goes through authcodeDecode with the device id from
                // SdkHelper as the key before it leaves the dialog.
                data.putString("password", new MD5Decode().authcodeDecode(history.getPassword(), SdkHelper.getInstance().getDeviceId(activity)));
                Message message = handler.obtainMessage();
                message.setData(data);
                handler.sendMessage(message);
                dismiss();
            }
        });
        setContentView(list);
    }
}
