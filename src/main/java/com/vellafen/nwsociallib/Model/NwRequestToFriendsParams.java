/*
 * Collects the parameters of an invitation or gift request to friends: a message, title, share
 * link, deep-link id, type string, recipient ids and a string map of extra content. The three
 * setInstanceFor methods each fill a different subset of these fields in one call. The key and
 * value getters turn the content map into two parallel arrays.
 */
package com.vellafen.nwsociallib.Model;

import java.util.HashMap;
import java.util.Map;

public class NwRequestToFriendsParams {
	private Map<String,String> mRequestContent;
	private String[] mSendRequestTo;
	private boolean mIsRequest;
	private String mMessage;
	private String mTitle;
	private String mUrlToShare;
	private String mDeepLinkId;
	private String mTypeOfRequest;
	
	/**
	 * Starts with an empty map, so the key and value getters return empty arrays rather than null
	 * until setRequestContent(null) is called.
	 */
	public NwRequestToFriendsParams() {
		//Default constructor
		mRequestContent = new HashMap<String,String>();
	}
	
	public Map<String,String> getRequestContent() {
		return mRequestContent;
	}
	
	public void setRequestContent(Map<String,String> requestContent) {
		mRequestContent = requestContent;
	}
	
	/**
	 * Returns null when the map is null. Keys come out in the map's own iteration order, which a
	 * HashMap leaves unspecified. Index i here matches index i of getRequestContentValues only
	 * while the map is not changed between the two calls.
	 */
	public String[] getRequestContentKeys() {
		String[] mRequestContentKeys = null;
		if(mRequestContent!=null){
			mRequestContentKeys = new String[mRequestContent.size()];
			int i = 0;
			for(String key:mRequestContent.keySet()) {
				mRequestContentKeys[i] = key;
				i++;
			}
		}
		return mRequestContentKeys;
	}
	
	/**
	 * Looks each value up by walking the same keySet, so value i belongs to key i. For example,
	 * content {a=1} gives ["a"] and ["1"].
	 */
	public String[] getRequestContentValues() {
		String[] mRequestContentValues = null;
		if(mRequestContent!=null){
			mRequestContentValues = new String[mRequestContent.size()];
			int i = 0;
			for(String key:mRequestContent.keySet()) {
				mRequestContentValues[i] = mRequestContent.get(key);
				i++;
			}
		}
		return mRequestContentValues;
	}
	
	public String[] getSendRequestTo() {
		return mSendRequestTo;
	}
	
	public void setSendRequestTo(String[] sendRequestTo) {
		mSendRequestTo = sendRequestTo;
	}

	public String getMessage() {
		return mMessage;
	}

	public void setMessage(String message) {
		this.mMessage = message;
	}
	
	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}
	
	public String getUrlToShare() {
		return mUrlToShare;
	}
	
	public void setUrlToShare(String urlToShare) {
		this.mUrlToShare = urlToShare;
	}
	
	public String getDeepLinkId() {
		return mDeepLinkId;
	}

	public void setDeepLinkId(String deepLinkId) {
		this.mDeepLinkId = deepLinkId;
	}
	
	public String getTypeOfRequest() {
		return mTypeOfRequest;
	}

	public void setTypeOfRequest(String typeOfRequest) {
		this.mTypeOfRequest = typeOfRequest;
	}

	public boolean getIsRequest() {
		return mIsRequest;
	}

	public void setIsRequest(boolean isRequest) {
		this.mIsRequest = isRequest;
	}

	//Set Params For Google Plus Invitations
	public void setInstanceForGoogleInvite(String urlToShare, String deepLinkId, String message, String[] sendRequestTo) {
		this.mTypeOfRequest = "invite";
		this.mUrlToShare = urlToShare;
		this.mDeepLinkId = deepLinkId;
		this.mMessage = message;
		this.mSendRequestTo = sendRequestTo;
	}

	//Set Params For Facebook Gift Requests
	public void setInstanceForFacebookGiftRequest(String message, Map<String,String> requestContent, String[] sendRequestTo, boolean isRequest) {
		this.mTypeOfRequest = "gift";
		this.mMessage = message;
		this.mSendRequestTo = sendRequestTo;
		this.mRequestContent = requestContent;
		this.mIsRequest = isRequest;
	}
	
	//Set Params For Facebook Invitations
	public void setInstanceForFacebookInvite(String message, Map<String,String> requestContent, String[] sendRequestTo, boolean isRequest) {
		this.mTypeOfRequest = "invite";
		this.mMessage = message;
		this.mSendRequestTo = sendRequestTo;
		this.mRequestContent = requestContent;
		this.mIsRequest = isRequest;
	}
}
