/*
 * Holds one product category as three strings, each with its own getter and setter and no checks
 * on the values.
 */
package com.mellabex.pump.util;

/**
 * One product category. productType is "1" pump, "2" valve, "3" accessories.
 */
public class Product {
	private String productId;
	private String productName;
	/**
	 * Kept as text such as "1", not as a number; it stays null until set.
	 */
	private String productType;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}
}
