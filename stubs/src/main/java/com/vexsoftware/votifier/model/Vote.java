package com.vexsoftware.votifier.model;

/**
 * Stand-in for Votifier's Vote: the fields of one vote, as a voting site sends them.
 */
public class Vote {

	private String serviceName;
	private String username;
	private String address;
	private String timeStamp;

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}
}
