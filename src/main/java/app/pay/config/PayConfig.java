/*
 * Build constants: a release build with debugging off, the package name, and version 1.0 with
 * version code 1.
 */
package app.pay.config;

public final class PayConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.ralvador.pay";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
