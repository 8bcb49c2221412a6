package com.sz12308;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sz12308.qcpgj";
  public static final String BUILD_TYPE = "qcpgj";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 54;
  public static final String VERSION_NAME = "1.0.1";
  // Fields from build type: qcpgj
  public static final String APIHOST = System.getProperty("apihost", "http://webapi.busticket.example");
  public static final boolean LOG_DEBUG = false;
}
