/*
 * Mutable order bean read by PayManager. Seven of its fields go into the /order/create request,
 * and the whole object goes to the channel platform's pay call. boRanOrderNum is filled from the
 * server's reply before paying.
 */
package com.daldara.game.sdk.platform;

/**
 * 支付订单信息。boRanOrderNum 为 SDK 服务器下单后得到的订单号
 */
public class PayData {

    /**
     * Held as a float. PayManager sends it as String.valueOf, so 6 becomes "6.0", and passes it to
     * the SDK pay screen with Bundle.putFloat.
     */
    private float money;
    private String productId;
    /**
     * Not sent in PayManager's order request; the platform receives it with the whole object.
     */
    private int productCount;
    private String currencyName;
    /**
     * Not sent in the order request; only the platform's pay call sees it.
     */
    private int exchangeRate;
    private String productName;
    private String productDec;
    private String extInfo;
    /**
     * Sent to the server as serverId and passed to the SDK pay screen.
     */
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    /**
     * Not sent in the order request; only the platform's pay call sees it.
     */
    private float balance;
    private String roleVip;
    private String partyName;
    /**
     * Null until /order/create succeeds. It is then set from the reply's orderNum and, after the
     * platform reports success, passed to the pay callback with code 223.
     */
    private String boRanOrderNum;

    public float getMoney() {
        return money;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getProductCount() {
        return productCount;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public int getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(int exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDec() {
        return productDec;
    }

    public void setProductDec(String productDec) {
        this.productDec = productDec;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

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

    public String getBoRanOrderNum() {
        return boRanOrderNum;
    }

    /**
     * PayManager sets this on the shared payInfo object, so later readers of the same object see
     * the order number.
     */
    public void setBoRanOrderNum(String boRanOrderNum) {
        this.boRanOrderNum = boRanOrderNum;
    }
}
