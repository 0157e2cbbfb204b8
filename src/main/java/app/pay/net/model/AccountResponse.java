package app.pay.net.model;

/** An account as the pay server returns it (login, register, password, real-name, bind phone). */
public class AccountResponse {
    public String userId;
    public String userName;
    public String token;
    public String loginType;
    public String gameUserId;
    public String mobilePhone;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    /** The account name, as the recover screen calls it. */
    public String getAccount() {
        return userName;
    }

    public String getToken() {
        return token;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    /** The bound phone number. */
    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }
}
