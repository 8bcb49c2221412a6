/*
 * Holds the app's custom permission name as a string constant.
 */
package com.sz12308;

public final class Manifest {
  public static final class permission {
    public static final String qcpgj="getui.permission.GetuiService.com.sz12308.qcpgj";
  }
}
