package medida.na.gasto.gastonamedida;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "medida.na.gasto.gastonamedida";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "minApi16";
  public static final int VERSION_CODE = 65;
  public static final String VERSION_NAME = "3.2.1";
}
