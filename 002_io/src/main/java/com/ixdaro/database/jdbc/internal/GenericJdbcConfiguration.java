/*
 * Opens JDBC connections through DriverManager, using the connection string and driver properties
 * held in GenericJdbcProperties. It hands connections out directly, or through a
 * JdbcConnectionHolder that opens them on demand. It also builds the SQL flavor from the inherited
 * aggregation maps, the dialect and the comment generator given at construction. Each SQLException
 * from the driver is rethrown as IxdaRoRuntimeException.
 */
package com.ixdaro.database.jdbc.internal;

import com.ixdaro.database.api.schema.DatabaseId;
import com.ixdaro.database.jdbc.api.GenericJdbcProperties;
import com.ixdaro.database.sql.api.query.CommentGenerator;
import com.ixdaro.database.sql.internal.jdbc.connection.AJdbcConfiguration;
import com.ixdaro.database.sql.internal.jdbc.connection.IJdbcConnectionHolder;
import com.ixdaro.database.sql.internal.jdbc.connection.JdbcConnectionHolder;
import com.ixdaro.database.sql.internal.jdbc.query.GenericJdbcFlavor;
import com.ixdaro.database.sql.internal.jdbc.query.IJdbcFlavor;
import com.ixdaro.database.sql.internal.query.ISqlDialect;
import com.ixdaro.tech.core.api.exceptions.IxdaRoRuntimeException;
import com.ixdaro.tech.core.internal.util.PropertiesUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.time.Duration;
import java.util.Map;
import java.util.Properties;

import lombok.NonNull;

/**
 * Configuration handler for a Generic Jdbc connection.
 */
public class GenericJdbcConfiguration extends AJdbcConfiguration implements AutoCloseable {

  /**
   * Qualifier that createDatabaseId passes to DatabaseId.create, so every id it builds comes from
   * the same value.
   */
  private static final String JDBC_QUALIFIER = "jdbc";

  private final GenericJdbcProperties properties;
  private final CommentGenerator commentGenerator;

  public GenericJdbcConfiguration(
          @NonNull ISqlDialect sqlDialect,
          @NonNull GenericJdbcProperties properties,
          @NonNull Duration maxQueryTimeout,
          @NonNull CommentGenerator commentGenerator) {
    super(sqlDialect, maxQueryTimeout);
    this.properties = properties;
    this.commentGenerator = commentGenerator;
  }

  /** Creates a database id for a Jdbc database. */
  public static DatabaseId createDatabaseId() {
    return DatabaseId.create(JDBC_QUALIFIER);
  }

  /**
   * There is nothing to release, because this class keeps no connection open; each connection from
   * openConnection is the caller's to close.
   */
  @Override
  public void close() {}

  public Connection openConnection() {
    // The result of PropertiesUtil.clone is what reaches DriverManager, not the object returned by
    // getJdbcProperties.
    Properties jdbcProperties = PropertiesUtil.clone(properties.getJdbcProperties());
    return openConnection(properties.getConnectionString(), jdbcProperties);
  }

  private static Connection openConnection(String connectionString, Properties jdbcProperties) {
    try {
      // SQLException is checked, so it is wrapped in the unchecked IxdaRoRuntimeException with the
      // cause kept.
      return DriverManager.getConnection(connectionString, jdbcProperties);
    } catch (SQLException e) {
      throw new IxdaRoRuntimeException("Error opening a new connection to the JDBC database", e);
    }
  }

  /** Creates the {@link IJdbcConnectionHolder} wrapping a Jdbc database for this configuration. */
  public IJdbcConnectionHolder getConnectionHolder() {
    // The properties are computed once, when the holder is built, and every connection the lambda
    // opens reuses them; the connection string is read again on each open.
    Properties jdbcProperties = PropertiesUtil.clone(properties.getJdbcProperties());
    return new JdbcConnectionHolder(
            () -> openConnection(properties.getConnectionString(), jdbcProperties));
  }

  @Override
  public IJdbcFlavor getSqlFlavor() {
    // Map.copyOf takes unmodifiable copies of the maps as they are now and fails on null keys or
    // values; the anonymous subclass supplies the comment generator.
    return new GenericJdbcFlavor(
        Map.copyOf(getAggregationFunctionMap()),
        Map.copyOf(getReAggregationFunctionMap()),
        sqlDialect) {
      public CommentGenerator commentGenerator() {
        return GenericJdbcConfiguration.this.commentGenerator;
      }
    };
  }

  public String getConnectionString() {
    // Opens a full connection only to read the URL the driver reports, which may differ from the
    // configured string; try-with-resources closes it even on failure.
    try (Connection conn = openConnection()) {
      return conn.getMetaData().getURL();
    } catch (SQLException e) {
      throw new IxdaRoRuntimeException("Could not retrieve connection strings", e);
    }
  }
}
