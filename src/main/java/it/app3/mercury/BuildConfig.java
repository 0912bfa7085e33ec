package it.app3.mercury;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.codermine.mercury";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mercuryNgMercuryProd";
  public static final int VERSION_CODE = 11;
  public static final String VERSION_NAME = "1.1.6-mercuryNG";
  public static final String BASE_PATH = "/app/api";
  public static final String FLAVOR_app = "mercuryNg";
  public static final String FOLDER_NAME = "Mercury";
  public static final String HOST = "app.vendor.example";
  public static final int PORT = 443;
  public static final boolean USE_HTTPS = true;
  public static final String FLAVOR_env = "mercuryProd";
}
