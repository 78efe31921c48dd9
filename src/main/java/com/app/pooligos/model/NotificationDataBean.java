/*
 * An empty class with no declared fields or methods.
 */
package com.app.pooligos.model;

public class NotificationDataBean {
}
