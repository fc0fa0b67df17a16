/*
 * Holds one purchase request. Setters fill it field by field; only personalId, name, type and
 * count can be read back through getters.
 */
package com.mellabex.pump.util;

/**
 * One purchase request (采购信息) of the business-chance list.
 */
public class Chance {
	/**
	 * Every field stays null until its setter is called; no value is parsed or checked.
	 */
	private String id;
	private String address;
	private String fax;
	private String landline;
	private String personalId;
	private String name;
	private String tel;
	private String type;
	private String count;

	public void setId(String id) {
		this.id = id;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public void setLandline(String landline) {
		this.landline = landline;
	}

	/**
	 * Returned exactly as it was set, with no conversion or check.
	 */
	public String getPersonalId() {
		return personalId;
	}

	public void setPersonalId(String personalId) {
		this.personalId = personalId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
