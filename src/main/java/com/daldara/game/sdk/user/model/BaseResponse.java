/*
 * Base for parsed responses: keeps status and message, and counts success only when status is
 * exactly 1.
 */
package com.daldara.game.sdk.user.model;

public abstract class BaseResponse {

    /**结果码*/
    private int status;

    /**消息*/
    private String msg;

    public BaseResponse(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return status == 1;
    }

}
