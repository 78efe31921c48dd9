/*
 * Holds user profile, contact and server response fields, reached mainly through one lazily
 * created static instance that resetData discards.
 */
package com.app.pooligos.model;

import java.io.Serializable;

public class UserBean implements Serializable {


	public String userName="", password="", emailId="", cCode="", mobileNumber="", uniqueId="", profilePicUrl="",
			responseMsg="", responseCode="",userId,verified,homeAddress="",businessAddress="";
	static UserBean userBean;
	public boolean isSuccess,isProfilePic;
	public String otp;
	public String picUrl = "";
	public String accountType = "0";

	/**
	 * Creates the shared instance on the first call, or on the first call after resetData, and
	 * otherwise returns the existing one.
	 */
	public static UserBean getObect(){
		if(userBean == null)
			userBean = new UserBean();
		return userBean;
	}

	public static void resetData(){
		userBean = null;
	}
}
