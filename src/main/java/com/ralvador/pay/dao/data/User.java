/*
 * Plain data holder for a stored account row, with getters and setters for its ids, name, password
 * and flags, and no checks of its own.
 */
package com.ralvador.pay.dao.data;

/** A saved account (table user). flags 0 = registered on this device, 1 = an existing account. */
public class User {
    private String userId;
    private String userName;
    private String password;
    private String gameUserId;
    /**
     * Going by the class comment, 0 marks an account registered on this device and 1 an existing
     * account; nothing here rejects other values.
     */
    private int flags;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }
}
