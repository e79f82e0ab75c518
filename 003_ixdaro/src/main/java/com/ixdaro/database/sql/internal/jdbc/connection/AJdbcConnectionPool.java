package com.ixdaro.database.sql.internal.jdbc.connection;

import com.ixdaro.tech.core.api.exceptions.IxdaRoRuntimeException;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/** Pool of the connections to a JDBC database, started when the first connection is asked for. */
public abstract class AJdbcConnectionPool {

  /** The configuration of the pool, holding the data source that creates the connections. */
  protected final HikariConfig config;

  private HikariDataSource pool;

  private boolean closed;

  /**
   * Constructor.
   *
   * @param dataSource creates the connections
   * @param maxPoolSize the most connections the pool holds
   * @param connectionTimeoutMs how long to wait for a connection, in ms, or null for the default
   * @param qualifier the qualifier of the database, naming the pool
   */
  protected AJdbcConnectionPool(
      DataSource dataSource, int maxPoolSize, Long connectionTimeoutMs, String qualifier) {
    config = new HikariConfig();
    config.setDataSource(dataSource);
    config.setMaximumPoolSize(maxPoolSize);
    if (connectionTimeoutMs != null) {
      config.setConnectionTimeout(connectionTimeoutMs);
    }
    config.setPoolName(qualifier);
  }

  /** @return a connection of the pool, which the caller closes to give it back */
  public Connection getConnection() {
    try {
      return pool().getConnection();
    } catch (SQLException e) {
      throw new IxdaRoRuntimeException("Cannot get a connection from the pool " + config.getPoolName(), e);
    }
  }

  private synchronized HikariDataSource pool() {
    if (closed) {
      throw new IllegalStateException("The connection pool " + config.getPoolName() + " is closed.");
    }
    if (pool == null) {
      pool = new HikariDataSource(config);
    }
    return pool;
  }

  /** Closes the pool and its connections. */
  public synchronized void close() {
    closed = true;
    if (pool != null) {
      pool.close();
    }
  }
}
