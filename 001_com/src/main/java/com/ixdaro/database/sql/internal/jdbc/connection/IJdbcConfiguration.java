package com.ixdaro.database.sql.internal.jdbc.connection;

import com.ixdaro.database.sql.internal.jdbc.query.IJdbcFlavor;

import java.sql.Connection;

/** Configuration of a JDBC database. */
public interface IJdbcConfiguration {

  /** @return a new connection, which the caller closes */
  Connection openConnection();

  /** @return the flavour used to match types and read results */
  IJdbcFlavor getSqlFlavor();
}
