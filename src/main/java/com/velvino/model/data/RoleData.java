/*
 * Plain holder for the game's role report, filled through setters. When posted as a bean, Gson
 * uses each field name as a key exactly as written, so "Scene_Id" keeps its capitals and a renamed
 * field sends a different key. Fields never set are null and Gson leaves them out. Only the scene,
 * id, name, level and server fields have getters.
 */
package com.velvino.model.data;

/**
 * The game's role report; posted as it is.
 */
public class RoleData {
    private String Scene_Id;
    private String roleid;
    private String rolename;
    private String rolelevel;
    private String serverid;
    private String servername;
    /**
     * balance, vip and the two time fields are free text; no format is checked here.
     */
    private String balance;
    private String vip;
    private String partyname;
    private String rolectime;
    private String rolelevelmtime;

    public String getScene_Id() {
        return Scene_Id;
    }

    public String getRoleid() {
        return roleid;
    }

    public String getRolename() {
        return rolename;
    }

    public String getRolelevel() {
        return rolelevel;
    }

    public String getServerid() {
        return serverid;
    }

    public String getServername() {
        return servername;
    }

    public void setScene_Id(String Scene_Id) {
        this.Scene_Id = Scene_Id;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public void setRolelevel(String rolelevel) {
        this.rolelevel = rolelevel;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public void setServername(String servername) {
        this.servername = servername;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setPartyname(String partyname) {
        this.partyname = partyname;
    }

    public void setRolectime(String rolectime) {
        this.rolectime = rolectime;
    }

    public void setRolelevelmtime(String rolelevelmtime) {
        this.rolelevelmtime = rolelevelmtime;
    }
}
