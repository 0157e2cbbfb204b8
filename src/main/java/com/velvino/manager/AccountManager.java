/*
 * Copies a login answer into AppConstants and AppConfig, then starts the online-time and time
 * reports; logout blanks the same link fields and clears isShow. Both work only on static state,
 * so the current account is whatever the last call left.
 */
package com.velvino.manager;

import com.velvino.constants.AppConfig;
import com.velvino.constants.AppConstants;
import com.velvino.model.protocol.bean.LoginMessage;
import com.velvino.network.JrttTimeRequest;
import com.velvino.network.OnLineTimeRequest;
import com.velvino.utils.TimeReport;

/**
 * The logged-in account: the login answer fills the session fields of AppConstants and starts
 * the online-time reports and the float ball; logout clears them.
 */
public class AccountManager {

    public static void setLoginMessage(LoginMessage message) {
        // A null answer changes nothing and starts no reports.
        if (message == null) {
            return;
        }
        // valueOf turns null into "", so these fields are never null after a login.
        AppConstants.uid = valueOf(message.getUid());
        AppConstants.time = valueOf(message.getTime());
        AppConstants.gametoken = valueOf(message.getGametoken());
        AppConstants.dologin_h5 = valueOf(message.getDologin_h5());
        AppConstants.H5LoginLink = valueOf(message.getH5loginlink());
        AppConstants.userUrl = valueOf(message.getUserurl());
        AppConstants.serviceUrl = valueOf(message.getServiceurl());
        AppConstants.Strategy_site = valueOf(message.getStrategy_site());
        AppConstants.platformUrl = valueOf(message.getPlatformurl());
        AppConstants.float_img = valueOf(message.getFloat_img());
        // colorPrimary changes only for a non-empty value, while userName changes for any non-null
        // value, "" included.
        if (message.getColorprimary() != null && !message.getColorprimary().isEmpty()) {
            AppConstants.colorPrimary = message.getColorprimary();
        }
        if (message.getUname() != null) {
            AppConstants.userName = message.getUname();
        }
        AppConfig.isShow = true;
        // Each call starts the reports again, so a second login runs these starts a second time.
        OnLineTimeRequest.get().start();
        JrttTimeRequest.get().start();
        TimeReport.getInstance().startReport();
    }

    public static void logout() {
        // Only the fields set from the answer are blanked; colorPrimary, userName, Sessid and
        // Token keep their values.
        AppConstants.uid = "";
        AppConstants.time = "";
        AppConstants.gametoken = "";
        AppConstants.dologin_h5 = "";
        AppConstants.H5LoginLink = "";
        AppConstants.userUrl = "";
        AppConstants.serviceUrl = "";
        AppConstants.Strategy_site = "";
        AppConstants.platformUrl = "";
        AppConstants.float_img = "";
        AppConfig.isShow = false;
    }

    private static String valueOf(String s) {
        return s == null ? "" : s;
    }
}
