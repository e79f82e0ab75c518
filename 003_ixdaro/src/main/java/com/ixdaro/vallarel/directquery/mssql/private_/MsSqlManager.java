/*
 * Configures a Transact-SQL manager for MS SQL. setConfigAndSettingsConnectionToMsSql builds the
 * configuration from the data source and maximum query timeout, adds a single-value aggregation
 * function and stores the configuration with the discoverer settings. connectToMsSql runs that
 * step and then connects through a database holder with the MS SQL settings.
 */
package com.ixdaro.vallarel.directquery.mssql.private_;

import io.vallarel.runtime.internal.DataManager;
import io.vallarel.runtime.private_.directquery.sql.agg.SingleValueSqlAggregationFunction;
import com.ixdaro.vallarel.directquery.transactsql.internal.TransactSqlManager;
import com.ixdaro.database.api.settings.DiscovererSettings;
import com.ixdaro.database.mssql.api.MsSqlDatabaseSettings;
import com.ixdaro.database.mssql.internal.util.MsSqlConfigurationFactory;
import com.ixdaro.database.transactsql.internal.TransactSqlConfiguration;
import com.microsoft.sqlserver.jdbc.SQLServerDataSource;

import java.time.Duration;

public class MsSqlManager extends TransactSqlManager {
  public MsSqlManager(DataManager dataManager) {
    super(dataManager);
  }

  public void connectToMsSql(SQLServerDataSource dataSource,
                               Duration maxQueryTimeout,
                               MsSqlDatabaseSettings settings,
                               DiscovererSettings discovererSettings) {
    final TransactSqlConfiguration config = setConfigAndSettingsConnectionToMsSql(dataSource, maxQueryTimeout, discovererSettings);
    // Reuses the configuration returned above, so the holder connection works on the same
    // configuration, including its added aggregation function.
    setConnectionUsingDatabaseHolder(config, settings);
  }

  public TransactSqlConfiguration setConfigAndSettingsConnectionToMsSql(SQLServerDataSource dataSource,
                                                                        Duration maxQueryTimeout,
                                                                        DiscovererSettings discovererSettings) {
    final TransactSqlConfiguration config = MsSqlConfigurationFactory.create(dataSource, maxQueryTimeout);
    // Added before setConfigAndSettingsConnection so the configuration handed on already includes
    // it.
    config.addAggregationFunction(new SingleValueSqlAggregationFunction());
    setConfigAndSettingsConnection(config, discovererSettings);
    return config;
  }
}
