package com.ixdaro.database.mssql.internal.util;

import com.ixdaro.database.transactsql.internal.TransactSqlConfiguration;
import com.ixdaro.database.transactsql.internal.TransactSqlConnectionPool;
import com.ixdaro.database.transactsql.private_.query.TransactSqlDialect;
import com.microsoft.sqlserver.jdbc.SQLServerDataSource;

import java.time.Duration;

/** Builds the configurations of MS SQL databases. */
public final class MsSqlConfigurationFactory {

  private static final String MS_SQL_QUALIFIER = "mssql";

  private MsSqlConfigurationFactory() {}

  /**
   * Builds the configuration of an MS SQL database, with a pool of connections from the data source.
   *
   * @param dataSource creates the connections
   * @param maxQueryTimeout the longest time a query may take
   * @return the configuration
   */
  public static TransactSqlConfiguration create(SQLServerDataSource dataSource, Duration maxQueryTimeout) {
    return new TransactSqlConfiguration(
        new TransactSqlConnectionPool(MS_SQL_QUALIFIER, dataSource), new TransactSqlDialect(), maxQueryTimeout);
  }
}
