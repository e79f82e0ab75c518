/*
 * Connects the direct-query runtime to MS SQL through the SQL Server JDBC data source. Both entry
 * paths first check the options map against the base, discoverer, emulated time-travel and MS SQL
 * option sets. connectToDatabase then parses the timeouts, settings and discoverer options and
 * hands them to a manager made through buildManager. createTemporaryDatabaseManager instead
 * returns a separately configured MsSqlManager.
 */
package com.ixdaro.vallarel.directquery.mssql.private_;

import io.vallarel.runtime.internal.DataManager;
import io.vallarel.runtime.private_.directquery.sql.DirectQueryOptionsUtils;
import io.vallarel.runtime.private_.sql.ASqlDatabaseApi;
import com.ixdaro.database.mssql.api.MsSqlDatabaseSettings;
import com.microsoft.sqlserver.jdbc.SQLServerDataSource;

import jakarta.annotation.Nullable;

import java.util.Map;

/**
 * Database API connecting Vallarel to MS SQL.
 */
public class MsSqlDatabaseApi extends ASqlDatabaseApi<MsSqlManager> {

  public static final String MS_SQL_KEY = "MS_SQL";

  public MsSqlDatabaseApi(DataManager dataManager) {
    super(dataManager);
  }

  public String getKey() {
    return MS_SQL_KEY;
  }

  /**
   * Builds a data source from only the URL and password, then delegates to the overload below; no
   * user is set here.
   */
  public void connectToDatabase(String url, String password, Map<String, String> options) {
    SQLServerDataSource dataSource = new SQLServerDataSource();
    dataSource.setURL(url);
    dataSource.setPassword(password);
    connectToDatabase(dataSource, options);
  }

  public void connectToDatabase(SQLServerDataSource dataSource, Map<String, String> options) {
    // Options are checked before any setting is parsed or any manager is built.
    validateOptions(options);
    MsSqlDatabaseSettings settings = generateMsSqlDatabaseSettings(options);

    // The manager comes from the supplied factory, and getManager then returns the manager that
    // receives the data source, query timeout, MS SQL settings and discoverer settings.
    buildManager(() -> new MsSqlManager(dataManager));
    getManager().connectToMsSql(
            dataSource,
            DirectQueryOptionsUtils.BaseOptions.parseExternalDatabaseQueryTimeout(options),
            settings,
            DirectQueryOptionsUtils.DiscovererOptions.parseDiscovererOptions(options));
  }

  private void validateOptions(Map<String, String> options) {
    DirectQueryOptionsUtils.validateOptions(
            options,
            DirectQueryOptionsUtils.BaseOptions.class,
            DirectQueryOptionsUtils.DiscovererOptions.class,
            DirectQueryOptionsUtils.EmulatedTimeTravelOptions.class,
            MsSqlDatabaseApi.MsSqlSpecificOptions.class);
  }

  private MsSqlDatabaseSettings generateMsSqlDatabaseSettings(Map<String, String> options) {
    // Gathers the sub-query limit, get-by-key behaviour, clustering-field use, feeding timeout and
    // emulated time-travel description parsed from the options into one settings object for
    // connectToMsSql.
    return MsSqlDatabaseSettings.builder()
            .maxSubQueriesAllowedInMultiStepQuery(DirectQueryOptionsUtils.BaseOptions.parseMaxSubQueriesAllowedInMultiStepQuery(options))
            .getByKeyBehavior(DirectQueryOptionsUtils.BaseOptions.parseGetByKeyBehavior(options))
            .useClusteringFields(DirectQueryOptionsUtils.BaseOptions.parseUseClusteringFields(options))
            .feedingQueryTimeout(DirectQueryOptionsUtils.BaseOptions.parseExternalDatabaseFeedingQueryTimeout(options))
            .emulatedTimeTravelDescription(DirectQueryOptionsUtils.EmulatedTimeTravelOptions.parseEmulatedTimeTravel(options))
            .build();
  }

  @Override
  public MsSqlManager createTemporaryDatabaseManager(String url, String password,
          Map<String, String> options) {
    validateOptions(options);
    var dataSource = new SQLServerDataSource();
    dataSource.setURL(url);
    dataSource.setPassword(password);
    // Unlike the connect path, the user name is taken from the URL by parseUrlToGetUsername and
    // set on the data source.
    dataSource.setUser(parseUrlToGetUsername(url));

    // This manager is created directly and only gets its configuration and discoverer settings; no
    // MsSqlDatabaseSettings are built and no database holder connection is made.
    var msSqlManager = new MsSqlManager(dataManager);
    msSqlManager.setConfigAndSettingsConnectionToMsSql(dataSource,
            DirectQueryOptionsUtils.BaseOptions.parseExternalDatabaseQueryTimeout(options),
            DirectQueryOptionsUtils.DiscovererOptions.parseDiscovererOptions(options));
    return msSqlManager;
  }

  /**
   * Option specific to MS SQL
   */
  public enum MsSqlSpecificOptions {
    ;
  }

  @Nullable
  public Boolean getCache() {
    return null;
  }
}
