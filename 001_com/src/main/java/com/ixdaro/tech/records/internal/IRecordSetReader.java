package com.ixdaro.tech.records.internal;

import com.ixdaro.tech.records.api.IRecordReader;

/**
 * A record reader over a set of rows, which reads the row it was last moved to.
 */
public interface IRecordSetReader extends IRecordReader {

  /**
   * Moves to a row.
   *
   * @param row the row to read
   */
  void setRow(int row);
}
