/*
 * Wraps a package-private enum opt that declares no constants.
 */
package com.app.pooligos.model;

public class NotificationListType {

	enum opt {
		;
	}

}
