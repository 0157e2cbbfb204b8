/*
 * Plain mutable holder for one floating-menu entry. FloatingConfig.load fills it through the
 * setters from each map in the init data, and readers use the getters. Fields have no defaults
 * beyond Java's null and false.
 */
package com.daldara.game.sdk.user.model;

/**
 * 悬浮窗菜单模型
 */
public class FloatingItem {

    /**菜单名称*/
    private String name;

    /**菜单图标*/
    private String icon;

    /**菜单链接*/
    private String linkUrl;

    /**是否有新信息*/
    private boolean newMsg;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public boolean isNewMsg() {
        return newMsg;
    }

    public void setNewMsg(boolean newMsg) {
        this.newMsg = newMsg;
    }
}
