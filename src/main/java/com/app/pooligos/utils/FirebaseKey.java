package com.app.pooligos.utils;

/**
 * Child names in the chat database.
 */
public class FirebaseKey {

    /**
     * The name must match the child that every client writes, or readers find nothing there.
     */
    public static final String USER_ACKNOWLEDGE = "userAcknowledge";
}
