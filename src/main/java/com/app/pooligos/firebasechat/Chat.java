/*
 * Record of one chat message: text, sender, time, the sender's first name and profile image.
 * ChatListAdapter reads it only through the getters.
 */
package com.app.pooligos.firebasechat;

public class Chat {

    private String message;
    private String sender;
    private String time;
    private String profileImage;
    private String firstName;

    public Chat() {
    }

    /**
     * The argument order puts firstName before profileImage, unlike the field order.
     */
    public Chat(String message, String sender, String time, String firstName, String profileImage) {
        this.message = message;
        this.sender = sender;
        this.time = time;
        this.profileImage = profileImage;
        this.firstName = firstName;
    }


    public String getFirstName() {
        return firstName;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public String getMessage() {
        return message;
    }

    public String getSender() {
        return sender;
    }

    public String getTime() {
        return time;
    }

}
