package com.ixdaro.database.jdbc.api;

/**
 * Gives the {@link SqlDialect} of a database reached through the generic JDBC connector. Providers
 * are found with {@link java.util.ServiceLoader}, and chosen by their key.
 */
public interface IDirectQuerySqlDialectProvider {

  /** @return the connector key that the user gives to choose this dialect */
  String getKey();

  /** @return a new dialect */
  SqlDialect createSqlDialect();
}
