package net.quaritor.mobicontrol;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "net.quaritor.mobicontrol.acer";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "acer";
  public static final int VERSION_CODE = 133001069;
  public static final String VERSION_NAME = "13.3.0 Build 1069";
}
