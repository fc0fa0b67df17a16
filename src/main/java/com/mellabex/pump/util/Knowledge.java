package com.mellabex.pump.util;

/**
 * One row of the title lists (articles, projects, exhibitions, jobs, news, services, companies).
 * Which fields are set depends on the list kind: companies carry companyId or id and vip, news
 * carry name.
 */
public class Knowledge {
	private String id;
	private String title;
	private String time;
	private String name;
	/**
	 * Company rows may carry their id either here or in id, so readers have to check both.
	 */
	private String companyId;
	private String productId;
	/**
	 * Stays 0 unless setVip is called, which is the case for rows that are not companies.
	 */
	private int vip;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getProductId() {
		return productId;
	}

	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}
}
