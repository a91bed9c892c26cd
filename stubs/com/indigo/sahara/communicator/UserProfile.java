/*
 * Stand-in for the trading host's API (com.indigo): the logged-in user; the host side sets it.
 */
package com.indigo.sahara.communicator;

public class UserProfile {

	private String subId = "";

	public String getSubId() {
		return subId;
	}

	public void setSubId(String subId) {
		this.subId = subId;
	}
}
