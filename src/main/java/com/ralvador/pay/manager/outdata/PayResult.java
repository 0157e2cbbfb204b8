/*
 * Carries one order's number, pass-through data, total amount and payment status. The constants
 * give status codes for success (1), failure (2) and cancel (3). The constructor stores all four
 * values unchecked, so status may hold any int.
 */
package com.ralvador.pay.manager.outdata;

public class PayResult {
    public String orderNumber; // 订单号
    public String extaData; // 透传参数
    public int amountTotal; // 商品总额
    public int status; // 支付状态
    public static final int PAY_SUCCESS = 1; // 支付成功
    public static final int PAY_FAIL = 2; // 支付失败
    public static final int PAY_CANCEL = 3; // 支付取消

    public PayResult(String orderNumber, String extaData, int amountTotal, int status) {
        this.orderNumber = orderNumber;
        this.extaData = extaData;
        this.amountTotal = amountTotal;
        this.status = status;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getExtaData() {
        return extaData;
    }

    public int getAmountTotal() {
        return amountTotal;
    }

    public int getStatus() {
        return status;
    }

}
