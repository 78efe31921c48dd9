/*
 * Serializable holder for a seller picture, user id, user name and message, each defaulting to an
 * empty string.
 */
package com.app.pooligos.firebasechat;

import java.io.Serializable;

public class FireBaseBean implements Serializable{

    public String sellerPic = "";
    public String userId = "";
    public String userName = "";
    public String msg = "";

    public FireBaseBean() {
    }



}
