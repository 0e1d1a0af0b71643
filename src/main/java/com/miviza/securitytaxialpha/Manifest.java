/*
 * Declares, as a constant, the name of the app's cloud-to-device messaging permission.
 */
package com.miviza.securitytaxialpha;

public final class Manifest
{
  public static final class permission
  {
    public static final String C2D_MESSAGE = "com.miviza.securitytaxialpha.permission.C2D_MESSAGE";
  }
}
