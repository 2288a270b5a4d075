package device.sdk.rfid;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "device.sdk.rfid";
  public static final String BUILD_TYPE = "release";
  public static final Integer VERSION_CODE = 46;
  public static final String VERSION_NAME = "0.3.43";
}
