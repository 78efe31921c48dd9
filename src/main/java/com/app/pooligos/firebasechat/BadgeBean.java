/*
 * Serializable holder for a message, time and sender; time defaults to "0".
 */
package com.app.pooligos.firebasechat;

import java.io.Serializable;

public class BadgeBean implements Serializable{

    public String message = "",time="0",sender="";

    public BadgeBean() {
    }



}
