/*
 * Turns a URL, a password and a string option map into a connected or a temporary
 * GenericJdbcManager. connectToDatabase validates the options, builds database settings, builds
 * the manager from a supplier and connects it. createTemporaryDatabaseManager validates the
 * options and configures a fresh manager without database settings. Both read CONNECTOR_KEY and
 * PASSWORD_PROPERTY_NAME through parseOption, which throws when either key is absent, and take the
 * query timeout and discoverer options from DirectQueryOptionsUtils.
 */
package io.vallarel.directquery.jdbc.private_;

import com.ixdaro.database.jdbc.api.GenericJdbcDatabaseSettings;
import com.ixdaro.tech.core.api.exceptions.IxdaRoRuntimeException;

import io.vallarel.runtime.internal.DataManager;
import io.vallarel.runtime.private_.directquery.sql.DirectQueryOptionsUtils;
import io.vallarel.runtime.private_.sql.ASqlDatabaseApi;

import java.util.Map;

/** External database API for the generic JDBC connector. */
public class GenericJdbcDatabaseApi extends ASqlDatabaseApi<GenericJdbcManager> {
  /** Key to access the JDBC Generic API, in Catalog API requests. */
  public static final String GENERIC_JDBC_KEY = "GENERIC_JDBC";

  /** Creates the API on top of the given data manager. */
  public GenericJdbcDatabaseApi(DataManager dataManager) {
    super(dataManager);
  }

  public String getKey() {
    return GENERIC_JDBC_KEY;
  }

  public void connectToDatabase(String url, String password, Map<String, String> options) {
    // Validation runs inside this call, so an invalid option map fails before any manager is built
    // or connected.
    final GenericJdbcDatabaseSettings settings = generateGenericJdbcDatabaseSettings(options);
    // The manager is built from a supplier before getManager is called, so the connection call
    // below acts on that manager.
    buildManager(() -> new GenericJdbcManager(this.dataManager));
    getManager()
        .connectToJdbc(
            url,
            parseOption(options, GenericJdbcSpecificOptions.PASSWORD_PROPERTY_NAME.name()),
            password,
            parseOption(options, GenericJdbcSpecificOptions.CONNECTOR_KEY.name()),
            DirectQueryOptionsUtils.BaseOptions.parseExternalDatabaseQueryTimeout(options),
            settings,
            DirectQueryOptionsUtils.DiscovererOptions.parseDiscovererOptions(options));
  }

  private GenericJdbcDatabaseSettings generateGenericJdbcDatabaseSettings(
      Map<String, String> options) {
    validateOptions(options);
    return GenericJdbcDatabaseSettings.builder()
        .maxSubQueriesAllowedInMultiStepQuery(
            DirectQueryOptionsUtils.BaseOptions.parseMaxSubQueriesAllowedInMultiStepQuery(options))
        .getByKeyBehavior(DirectQueryOptionsUtils.BaseOptions.parseGetByKeyBehavior(options))
        .useClusteringFields(DirectQueryOptionsUtils.BaseOptions.parseUseClusteringFields(options))
        .feedingQueryTimeout(
            DirectQueryOptionsUtils.BaseOptions.parseExternalDatabaseFeedingQueryTimeout(options))
        .emulatedTimeTravelDescription(
            DirectQueryOptionsUtils.EmulatedTimeTravelOptions.parseEmulatedTimeTravel(options))
        .build();
  }

  private void validateOptions(Map<String, String> options) {
    DirectQueryOptionsUtils.validateOptions(
        options,
        DirectQueryOptionsUtils.BaseOptions.class,
        DirectQueryOptionsUtils.DiscovererOptions.class,
        DirectQueryOptionsUtils.EmulatedTimeTravelOptions.class,
        GenericJdbcSpecificOptions.class);
  }

  @Override
  public GenericJdbcManager createTemporaryDatabaseManager(
      String url, String password, Map<String, String> options) {
    validateOptions(options);
    // A new manager is created on each call and is not built through buildManager. Only the
    // configuration and discoverer settings are set, and no GenericJdbcDatabaseSettings are used.
    GenericJdbcManager genericJdbcManager = new GenericJdbcManager(this.dataManager);
    genericJdbcManager.setConfigAndSettingsConnectionToJdbcDb(
        url,
        parseOption(options, GenericJdbcSpecificOptions.PASSWORD_PROPERTY_NAME.name()),
        password,
        parseOption(options, GenericJdbcSpecificOptions.CONNECTOR_KEY.name()),
        DirectQueryOptionsUtils.BaseOptions.parseExternalDatabaseQueryTimeout(options),
        DirectQueryOptionsUtils.DiscovererOptions.parseDiscovererOptions(options));
    return genericJdbcManager;
  }

  /**
   * This connector always reports Boolean.FALSE.
   */
  public Boolean getCache() {
    return Boolean.FALSE;
  }

  /**
   * The check uses containsKey, so a key mapped to null passes and returns null. A missing key
   * throws; for example, a map without CONNECTOR_KEY fails with a message naming "CONNECTOR_KEY".
   */
  private static String parseOption(Map<String, String> options, String optionName) {
    if (options.containsKey(optionName)) {
      return options.get(optionName);
    }

    throw new IxdaRoRuntimeException("Options should contain the key " + optionName);
  }
  /** Specific options of this DirectQuery connector. */
  public static enum GenericJdbcSpecificOptions {
    CONNECTOR_KEY,
    PASSWORD_PROPERTY_NAME
  }
}
