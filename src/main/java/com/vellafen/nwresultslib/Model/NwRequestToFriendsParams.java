/*
 * Holds the parameters of a request sent to friends. One of three setters fills it for a Google
 * invite, a Facebook gift or a Facebook invite, and getters read the fields back.
 */
package com.vellafen.nwresultslib.Model;

import java.util.Dictionary;

public class NwRequestToFriendsParams {
    private String mTypeOfRequest;
    private String mMessage;
    private String[] mSendRequestTo;
    private Dictionary<String, String> mRequestContent;
    private String mTitle;
    private String mUrlToShare;
    private String mDeepLinkId;

    public Dictionary<String, String> getRequestContent() {
        return mRequestContent;
    }
    public String[] getSendRequestTo() {
        return mSendRequestTo;
    }
    public String getMessage() {return mMessage;}
    public String getTitle() {return mTitle;}
    public String getUrlToShare() {return mUrlToShare;}
    public String getDeepLinkId() {return mDeepLinkId;}
    public String getTypeOfRequest() {return mTypeOfRequest;}


    /**
     * Sets the share URL and deep link but not mRequestContent. Setters never clear fields written
     * by an earlier call, so a reused instance keeps stale values.
     */
    public void setInstanceForGoogleInvite(String urlToShare,String deepLinkId, String message,String [] sendRequestTo) {
        mTypeOfRequest = "invite";
        mUrlToShare = urlToShare;
        mDeepLinkId = deepLinkId;
        mMessage = message;
        mSendRequestTo = sendRequestTo;
    }

    /**
     * Fills message, recipients and content only; URL and deep link keep whatever they held
     * before.
     */
    public void setInstanceForFacebookGiftRequest(String message,Dictionary<String, String> requestContent, String[] sendRequestTo) {
        mTypeOfRequest = "gift";
        mMessage = message;
        mSendRequestTo = sendRequestTo;
        mRequestContent = requestContent;
    }

    public void setInstanceForFacebookInvite(String message,Dictionary<String, String> requestContent,String [] sendRequestTo) {
        // Uses the same "invite" type as the Google invite, so the two differ only in which fields
        // are filled.
        mTypeOfRequest = "invite";
        mMessage = message;
        mSendRequestTo = sendRequestTo;
        mRequestContent = requestContent;
    }
}
