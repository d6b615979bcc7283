/*
 * Stand-in for the store SDK's pay order (the billing service is not rebuilt).
 */
package com.jaldara.sdk.pay.domain;

public class Order {

	private String productid;
	private String productname;
	private int money;
	private String extern;

	public void setProductid(String productid) {
		this.productid = productid;
	}

	public void setProductname(String productname) {
		this.productname = productname;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public void setExtern(String extern) {
		this.extern = extern;
	}

	@Override
	public String toString() {
		return "Order[" + productid + ", " + productname + ", " + money + ", " + extern + "]";
	}
}
