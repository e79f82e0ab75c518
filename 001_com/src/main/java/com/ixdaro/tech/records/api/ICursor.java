package com.ixdaro.tech.records.api;

/**
 * A cursor over the records of a result. {@link #next()} moves to the next record, which
 * {@link #getRecord()} then reads; {@link #transfer} copies the next records into a block instead.
 */
public interface ICursor extends Iterable<IRecordReader> {

  /** @return the format of the records, may be null when the cursor has none */
  IRecordFormat getRecordFormat();

  /** @return whether a call to {@link #next()} would find a record; does not move the cursor */
  boolean hasNext();

  /**
   * Moves to the next record.
   *
   * @return whether there was one
   */
  boolean next();

  /** @return the row of the current record */
  int getCurrentRow();

  /** @return the current record */
  IRecordReader getRecord();

  /**
   * Copies up to <code>maxTransfer</code> next records into the block, from its row 0, and
   * consumes them.
   *
   * @param recordsBuffer the block to write into
   * @param rowsBuffer receives the row of each transferred record
   * @param maxTransfer the maximum number of records to transfer
   * @return the number of records transferred
   */
  int transfer(
      IWritableRecordBlock<? extends IRecordReader> recordsBuffer,
      int[] rowsBuffer,
      int maxTransfer);

  /** Releases the resources of this cursor. */
  void close();
}
