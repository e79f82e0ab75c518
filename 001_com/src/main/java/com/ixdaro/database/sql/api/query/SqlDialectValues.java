package com.ixdaro.database.sql.api.query;

/** Values that describe how an SQL dialect writes a query. */
public final class SqlDialectValues {

  private SqlDialectValues() {}

  /** How the values of a query are passed to the database. */
  public enum LiteralParameterType {
    /** By position, each value in the place of the same marker (e.g. {@code ?} in JDBC). */
    POSITIONAL,
    /** By name, each value in the place of a prefixed name (e.g. {@code @name}). */
    NAMED
  }

  /** Where the clause that limits the number of result rows goes. */
  public enum ResultLimitPosition {
    /** Right after the select keyword, as in {@code SELECT TOP 10 ...}. */
    AFTER_SELECT,
    /** At the end of the query, as in {@code ... LIMIT 10}. */
    END_OF_QUERY
  }
}
