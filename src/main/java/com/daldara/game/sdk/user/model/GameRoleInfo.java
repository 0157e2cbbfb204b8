/*
 * Mutable holder for one game role, filled through setters and read by RoleReporter. RoleReporter
 * sends eight of its fields as form parameters: uploadType, serverId, serverName, roleId,
 * roleName, roleLevel, roleVip and partyName. roleCTime, balance, reincarnation and
 * fightingCapacity are not among those parameters.
 */
package com.daldara.game.sdk.user.model;

/**
 * 游戏角色信息
 */
public class GameRoleInfo {

    /**区服ID*/
    private String serverId;

    /**区服名称*/
    private String serverName;

    /**角色ID*/
    private String roleId;

    /**角色昵称*/
    private String roleName;

    /**角色等级*/
    private String roleLevel;

    /**角色创建时间*/
    private long roleCTime;

    /**角色余额*/
    private float balance;

    /**vip*/
    private String roleVip;

    /**帮派*/
    private String partyName;

    /**上报类型*/
    private int uploadType;

    /**转生*/
    private String reincarnation;

    /**战力*/
    private String fightingCapacity;

    /**
     * RoleReporter sends this as serverId; a null value is sent as the text "null".
     */
    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    /**
     * Write-only: there is no getter, so the creation time appears only in toString.
     */
    public void setRoleCTime(long roleCTime) { this.roleCTime = roleCTime; }

    /**
     * Not sent by RoleReporter as a parameter; it stays 0.0 when never set.
     */
    public float getBalance() {
        return balance;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    public String getRoleVip() {
        return roleVip;
    }

    public void setRoleVip(String roleVip) {
        this.roleVip = roleVip;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    /**
     * Sent as its decimal text, so 1 becomes "1"; it stays 0 when never set.
     */
    public int getUploadType() {
        return uploadType;
    }

    public void setUploadType(int uploadType) {
        this.uploadType = uploadType;
    }

    /**
     * Not sent by RoleReporter as a parameter, and neither is fightingCapacity.
     */
    public String getReincarnation() {
        return reincarnation;
    }

    public void setReincarnation(String reincarnation) {
        this.reincarnation = reincarnation;
    }

    public String getFightingCapacity() {
        return fightingCapacity;
    }

    public void setFightingCapacity(String fightingCapacity) {
        this.fightingCapacity = fightingCapacity;
    }

    /**
     * Lists all twelve fields in declaration order, with strings in single quotes and numbers
     * without, as in serverId='s1', balance=0.0; a null string prints as 'null'.
     */
    @Override
    public String toString() {
        return "GameRoleInfo{" +
                "serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", roleCTime=" + roleCTime +
                ", balance=" + balance +
                ", roleVip='" + roleVip + '\'' +
                ", partyName='" + partyName + '\'' +
                ", uploadType=" + uploadType +
                ", reincarnation='" + reincarnation + '\'' +
                ", fightingCapacity='" + fightingCapacity + '\'' +
                '}';
    }
}
