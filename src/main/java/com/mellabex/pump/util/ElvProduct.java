package com.mellabex.pump.util;

/**
 * One product of a company. pic is the absolute URL of its picture.
 */
public class ElvProduct {
	private String id;
	private String name;
	private String pic;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPic() {
		return pic;
	}

	/**
	 * Must be an absolute URL, because nothing here adds a server base.
	 */
	public void setPic(String pic) {
		this.pic = pic;
	}
}
