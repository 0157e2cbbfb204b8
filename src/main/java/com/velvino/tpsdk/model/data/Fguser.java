/*
 * Holds one token String, read and replaced through its getter and setter.
 */
package com.velvino.tpsdk.model.data;

/**
 * The channel login token.
 */
public class Fguser {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
