package com.ixdaro.database.sql.internal.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

/** Reads the value of one column of the current row of a JDBC result set. */
public abstract class BaseResultSetReader {

  /** The 1-based index of the column in the result set. */
  protected final int columnIndex;

  /**
   * Constructor.
   *
   * @param columnIndex the 1-based index of the column in the result set
   */
  protected BaseResultSetReader(int columnIndex) {
    this.columnIndex = columnIndex;
  }

  /**
   * Reads the column in the current row.
   *
   * @param resultSet the result set, on a row
   * @return the value, null for SQL NULL
   * @throws SQLException if the driver fails
   */
  public abstract Object read(ResultSet resultSet) throws SQLException;
}
