/*
 * Holds one pager entry filled by ResolvingJSONforViewpager: image address, company id and
 * companyVIP number; that parser never sets adId.
 */
package com.mellabex.pump.util;

public class VpImage {
	private String adId;
	private String advertisingUrl;
	private String companyId;
	/**
	 * Filled with optInt, so a missing companyVIP reads as 0.
	 */
	private int Vip;

	public int getVip() {
		return Vip;
	}

	public void setVip(int vip) {
		Vip = vip;
	}

	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public String getAdvertisingUrl() {
		return advertisingUrl;
	}

	public void setAdvertisingUrl(String advertisingUrl) {
		this.advertisingUrl = advertisingUrl;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

}
