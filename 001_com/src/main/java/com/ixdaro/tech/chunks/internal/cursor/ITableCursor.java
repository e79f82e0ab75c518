package com.ixdaro.tech.chunks.internal.cursor;

import com.ixdaro.tech.chunks.api.arrays.IPositionalReader;

/**
 * A cursor over the rows of a table: it reads the columns (by position) of the row it was last
 * moved to.
 */
public interface ITableCursor extends IPositionalReader {

  /**
   * Moves to a row.
   *
   * @param row the row to read
   */
  void moveToRow(int row);
}
