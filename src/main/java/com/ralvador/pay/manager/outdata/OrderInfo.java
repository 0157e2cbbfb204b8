/*
 * Holds the parameters of one order. They are set through the full constructor or through chained
 * setters and read back through plain getters, with no validation anywhere.
 */
package com.ralvador.pay.manager.outdata;

public class OrderInfo {
    public String orderId; // 订单号
    public String goodsId; // 商品Id
    public int goodsNum; // 购买商品的数量
    public String goodsName; // 商品名称
    public int goodsPrice; // 商品单价
    /**
     * Stored as given; nothing here derives it from goodsPrice times goodsNum or checks it against
     * them.
     */
    public int amountTotal; // 商品总额
    public String extaData; // 透传参数

	/**
	 * Leaves the strings null and the ints 0 until setters fill them.
	 */
	public OrderInfo(){
    	
    }
    
    public OrderInfo(String orderId, String goodsId, int goodsNum, String goodsName, int goodsPrice, int amountTotal, String extaData) {
        this.orderId = orderId;
        this.goodsId = goodsId;
        this.goodsNum = goodsNum;
        this.goodsName = goodsName;
        this.goodsPrice = goodsPrice;
        this.amountTotal = amountTotal;
        this.extaData = extaData;
    }
    
    /**
     * Each setter returns this so calls chain, e.g. new
     * OrderInfo().setOrderId(id).setGoodsNum(2).setAmountTotal(600).
     */
    public OrderInfo setOrderId(String orderId) {
		this.orderId = orderId;
		return this;
	}

	public OrderInfo setGoodsId(String goodsId) {
		this.goodsId = goodsId;
		return this;
	}

	public OrderInfo setGoodsNum(int goodsNum) {
		this.goodsNum = goodsNum;
		return this;
	}

	public OrderInfo setGoodsName(String goodsName) {
		this.goodsName = goodsName;
		return this;
	}

	public OrderInfo setGoodsPrice(int goodsPrice) {
		this.goodsPrice = goodsPrice;
		return this;
	}

	public OrderInfo setAmountTotal(int amountTotal) {
		this.amountTotal = amountTotal;
		return this;
	}

	public OrderInfo setExtaData(String extaData) {
		this.extaData = extaData;
		return this;
	}

	public String getOrderId() {
        return orderId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public int getGoodsNum() {
        return goodsNum;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public int getGoodsPrice() {
        return goodsPrice;
    }

    public int getAmountTotal() {
        return amountTotal;
    }

    public String getExtaData() {
        return extaData;
    }

}
