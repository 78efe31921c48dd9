/*
 * Exposes the app's cloud-to-device message permission name as a constant.
 */
package com.app.pooligos;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.app.pooligos.permission.C2D_MESSAGE";
  }
}
