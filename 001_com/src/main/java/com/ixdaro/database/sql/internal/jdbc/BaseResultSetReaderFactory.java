package com.ixdaro.database.sql.internal.jdbc;

/**
 * Makes the reader of a column of a JDBC result set. A reader class fits it with a constructor
 * taking the 1-based index of its column, {@code MyReader(int columnIndex)}, calling
 * {@link BaseResultSetReader#BaseResultSetReader(int)}; its {@code read(ResultSet)} gives the value
 * of the field type that the reader is mapped to.
 */
@FunctionalInterface
public interface BaseResultSetReaderFactory {

  /**
   * Makes a reader.
   *
   * @param columnIndex the 1-based index of the column in the result set
   * @return the reader
   */
  BaseResultSetReader create(int columnIndex);
}
