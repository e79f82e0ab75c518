package com.ixdaro.database.sql.internal.jdbc.connection;

import java.sql.Connection;

/** Holds a connection to a JDBC database, opened when first needed. */
public interface IJdbcConnectionHolder extends AutoCloseable {

  /** @return the held connection, opened anew if it was never opened or has been closed */
  Connection getConnection();

  /** Closes the held connection, if open. */
  @Override
  void close();
}
