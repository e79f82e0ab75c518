package com.ixdaro.database.sql.internal.jdbc.connection;

import com.ixdaro.database.sql.internal.ASqlConfiguration;
import com.ixdaro.database.sql.internal.jdbc.query.IJdbcFlavor;
import com.ixdaro.database.sql.internal.query.ISqlDialect;

import java.time.Duration;

/** Base configuration of a JDBC database. */
public abstract class AJdbcConfiguration extends ASqlConfiguration implements IJdbcConfiguration {

  /** The dialect of the database. */
  protected final ISqlDialect sqlDialect;

  /**
   * Constructor.
   *
   * @param sqlDialect the dialect of the database
   * @param maxQueryTimeout the longest time a query may take
   */
  protected AJdbcConfiguration(ISqlDialect sqlDialect, Duration maxQueryTimeout) {
    super(maxQueryTimeout);
    this.sqlDialect = sqlDialect;
  }

  @Override
  public abstract IJdbcFlavor getSqlFlavor();
}
