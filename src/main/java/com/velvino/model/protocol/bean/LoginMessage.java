/*
 * Read-only bean that Gson fills by field name from the login answer's "data", so each JSON key
 * must match a field exactly, e.g. "h5loginlink" and "colorprimary" in lower case. A key the
 * server leaves out becomes null. AccountManager.setLoginMessage copies these fields into
 * AppConstants, turning nulls into "" and skipping an empty colorprimary.
 */
package com.velvino.model.protocol.bean;

/**
 * Login / register answer: the account, its session token and the float-menu links.
 */
public class LoginMessage {
    private String uid;
    private String uname;
    /**
     * setLoginMessage does not copy this value into AppConstants.
     */
    private String pwd;
    private String time;
    private String gametoken;
    private String dologin_h5;
    private String h5loginlink;
    private String userurl;
    private String serviceurl;
    private String strategy_site;
    private String platformurl;
    private String float_img;
    private String colorprimary;

    public String getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public String getPwd() {
        return pwd;
    }

    public String getTime() {
        return time;
    }

    public String getGametoken() {
        return gametoken;
    }

    public String getDologin_h5() {
        return dologin_h5;
    }

    public String getH5loginlink() {
        return h5loginlink;
    }

    public String getUserurl() {
        return userurl;
    }

    public String getServiceurl() {
        return serviceurl;
    }

    public String getStrategy_site() {
        return strategy_site;
    }

    public String getPlatformurl() {
        return platformurl;
    }

    public String getFloat_img() {
        return float_img;
    }

    public String getColorprimary() {
        return colorprimary;
    }

    /** One float-menu entry: icon (drawable name), title and link. */
    public static class FloatFun {
        /**
         * FloatFun has setters as well as getters, so it can be built in code as well as parsed.
         */
        private String icon;
        private String title;
        private String url;

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
