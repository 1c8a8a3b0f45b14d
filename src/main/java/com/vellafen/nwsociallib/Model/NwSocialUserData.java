/*
 * Holds a social user's id, name, avatar URL, optional gender and mail, and the downloaded avatar
 * bytes. Null string arguments become "" for id, name and avatar. ImageDownloader fills
 * imageContent through setImageContent.
 */
package com.vellafen.nwsociallib.Model;

import android.util.Log;

public class NwSocialUserData 
{
	private String userId;
	private String name;
	private String avatarUrl;
	private byte[] imageContent;
	private String gender; 
	private String mail; 
	
	/**
	 * This form leaves gender and mail null, while the five-argument form turns null gender or
	 * mail into "". getGender and getMail can therefore return either null or "", depending on
	 * which constructor was used.
	 */
	public NwSocialUserData(String userId, String name, String avatarUrl)
	{
		this.avatarUrl = "";
		this.name = "";
		this.userId = "";
		this.gender=null; 
		this.mail=null; 
		if (userId!=null) {
			this.userId = new String(userId);
		}
		if (name!=null) {
			this.name = new String(name);
		}
		if (avatarUrl!=null) {
			this.avatarUrl = new String(avatarUrl);
		}	
	}
	
	public NwSocialUserData(String userId, String name, String avatarUrl, String gender, String mail)
	{
		this.gender=""; 
		this.mail="";
		this.avatarUrl = "";
		this.name = "";
		this.userId = "";
		if (userId!=null) {
			this.userId = new String(userId);
		}
		if (name!=null) {
			this.name = new String(name);
		}
		if (avatarUrl!=null) {
			this.avatarUrl = new String(avatarUrl);
		}
		if (gender!=null) {
			this.gender = new String(gender);
		}
		if (mail!=null) {
			this.mail = new String(mail);
		}
	}

	public String getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public String getAvatarUrl() 
	{
		return avatarUrl;
	}
	
	/**
	 * A null argument is ignored, so the previous URL stays.
	 */
	public void setAvatarUrl(String avatarUrl) 
	{
		if (avatarUrl!=null) { 
			this.avatarUrl = new String(avatarUrl);
		}
	}
	
	public byte[] getImageContent()
	{
		return imageContent;
	}

	/**
	 * Copies the bytes one by one, so later writes to the caller's array do not reach this object.
	 * Null or empty data is ignored, which leaves the earlier content in place; before any call
	 * that content is null.
	 */
	public void setImageContent(byte[] data)
	{
		if ((data!=null) && (data.length!=0)) {
			this.imageContent = new byte[data.length];
			for (int i=0; i<data.length; i++) {
				this.imageContent[i] = data[i]; 
			}
		}
	}

	public String getGender() {
		return gender;
	}

	public String getMail() {
		return mail;
	}
	
	/**
	 * Only writes a debug log entry when the garbage collector finalizes the object.
	 */
	@Override
	protected void finalize() throws Throwable {
	    super.finalize();
	    Log.d("socialUserData", "finalize()");
	}
}
