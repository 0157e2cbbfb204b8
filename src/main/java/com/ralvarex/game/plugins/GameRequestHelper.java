package com.ralvarex.game.plugins;

import android.content.Intent;
import android.net.Uri;

import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import java.util.Vector;

/**
 * Game requests and rating: "inviteFriends" [titleId] opens a Facebook game request carrying the
 * title id as its data; "evaluation" [title] opens the game's store page to rate it, under that title.
 */
public class GameRequestHelper extends Plugin {

    @Override
    public Object execute(String functionName, Vector params) {
        if ("inviteFriends".equals(functionName)) {
            int resId = mActivity.getResources().getIdentifier("app_name", "string", mActivity.getPackageName());
            GameRequestContent content = new GameRequestContent.Builder()
                    .setMessage(mActivity.getString(resId))
                    .setData(String.valueOf(params.get(0)))
                    .build();
            new GameRequestDialog(mActivity).show(content);
        } else if ("evaluation".equals(functionName)) {
            Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mActivity.getPackageName()));
            mActivity.startActivity(Intent.createChooser(market, (String) params.get(0)));
        }
        return null;
    }
}
