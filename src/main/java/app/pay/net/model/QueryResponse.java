/*
 * Plain fields with getters, filled by QueryParser. Text fields are null and numbers 0 when the
 * reply leaves them out.
 */
package app.pay.net.model;

/** Reply of payment/check_order. */
public class QueryResponse {
    public int status;
    public String orderNum;
    public String extaData;
    public int amountTotal;

    /** 1 = paid. */
    public int getStatus() {
        return status;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public String getExtaData() {
        return extaData;
    }

    public int getAmountTotal() {
        return amountTotal;
    }
}
