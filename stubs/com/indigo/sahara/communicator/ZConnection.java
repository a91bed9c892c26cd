/*
 * Stand-in for the trading host's API (com.indigo): the host's connection, which knows the user
 * it is logged in as.
 */
package com.indigo.sahara.communicator;

public class ZConnection {

	private static ZConnection instance = new ZConnection();

	private UserProfile profile = new UserProfile();

	public static ZConnection getInstance() {
		return instance;
	}

	public UserProfile getUserProfile() {
		return profile;
	}
}
