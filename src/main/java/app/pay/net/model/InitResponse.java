package app.pay.net.model;

/** Reply of prod/init: product switches and limits. */
public class InitResponse {
    public int status;
    public int payMode;
    public String token;
    public int wxFlag;
    public int loginType;
    public int amountFlag;
    public int limit;
    public int sdkType;

    /** 1 = error reporting on. */
    public int getStatus() {
        return status;
    }

    public int getPayMode() {
        return payMode;
    }

    /** Comma list of the pay channel codes. */
    public String getToken() {
        return token;
    }

    /** Maximum number of accounts registered on this device. */
    public int getWxFlag() {
        return wxFlag;
    }

    /** 1 = pay open. */
    public int getLoginType() {
        return loginType;
    }

    /** Bind-phone prompt quota, -1 = unlimited. */
    public int getAmountFlag() {
        return amountFlag;
    }

    public int getLimit() {
        return limit;
    }

    /** 0 = no real-name check, 1 = check that may be skipped, 2 or more = mandatory check. */
    public int getSdkType() {
        return sdkType;
    }
}
