/*
 * Holds role fields: five Strings fixed by the constructor with no accessors; rolelevel is text,
 * not a number, and serverid and servername are kept apart.
 */
package com.velvino.model.protocol.params;

/**
 * Role fields of a role report.
 */
public class RoleInfoParams {
    private String serverid;
    private String servername;
    private String roleid;
    private String rolename;
    private String rolelevel;

    public RoleInfoParams(String serverid, String servername, String roleid, String rolename, String rolelevel) {
        this.serverid = serverid;
        this.servername = servername;
        this.roleid = roleid;
        this.rolename = rolename;
        this.rolelevel = rolelevel;
    }
}
