/*
 * Keeps one JDBC connection, opened on first use through a supplier and opened again whenever it
 * is missing or closed. Both methods are synchronized on the holder, so threads share one
 * connection and cannot open two at once.
 */
package com.ixdaro.database.sql.internal.jdbc.connection;

import com.ixdaro.tech.core.api.exceptions.IxdaRoRuntimeException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.function.Supplier;

/** {@link IJdbcConnectionHolder} opening its connection with a supplier. */
public class JdbcConnectionHolder implements IJdbcConnectionHolder {

  private final Supplier<Connection> connectionOpener;

  private Connection connection;

  /**
   * Constructor.
   *
   * @param connectionOpener opens a new connection
   */
  public JdbcConnectionHolder(Supplier<Connection> connectionOpener) {
    this.connectionOpener = connectionOpener;
  }

  @Override
  public synchronized Connection getConnection() {
    try {
      // A connection found closed, here or by the driver, is replaced rather than returned.
      if (connection == null || connection.isClosed()) {
        connection = connectionOpener.get();
      }
      return connection;
    } catch (SQLException e) {
      throw new IxdaRoRuntimeException("Cannot check the JDBC connection", e);
    }
  }

  @Override
  public synchronized void close() {
    try {
      if (connection != null) {
        connection.close();
      }
    } catch (SQLException e) {
      throw new IxdaRoRuntimeException("Cannot close the JDBC connection", e);
    } finally {
      // Cleared even when closing fails, so the next getConnection opens a fresh connection.
      connection = null;
    }
  }
}
