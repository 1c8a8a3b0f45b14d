/*
 * Holds one social notification as the constructor receives it: user id, notification type, user
 * payload, identifier and a request flag. There are no setters, so each field keeps the value it
 * was given or stays unset.
 */
package com.vellafen.nwsociallib.Model;

public class NwNotificationData
{
	private String userID;
	private String notificationType;
	private String userData;
	private String identifier;
	private String value;
	private String subtype;
	private boolean isRequest;

	/**
	 * The isARequest argument is stored as isRequest and read back through getIsRequest.
	 */
	public NwNotificationData(String userId, String notificationType, String userData, String identifier, boolean isARequest)
	{
		this.userID = userId;
		this.notificationType = notificationType;
		this.userData = userData;
		this.identifier = identifier;
		this.isRequest = isARequest;
	}

	public String getUserId() {
		return userID;
	}

	public String getNotificationType() {
		return notificationType;
	}

	public String getUserData() {
		return userData;
	}

	public String getIdentifier() { return identifier; }

	public String getValue() { return value; }

	public String getSubtype() { return subtype; }

	public boolean getIsRequest() { return isRequest; }
}
