package com.ixdaro.tech.records.internal.cursor;

import com.ixdaro.tech.records.api.ICursor;
import com.ixdaro.tech.records.api.IRecordFormat;
import com.ixdaro.tech.records.api.IRecordReader;
import com.ixdaro.tech.records.api.IWritableRecordBlock;

/**
 * An {@link SizeLimitCursor} is a cursor over a limited number of data.
 *
 */
public class SizeLimitCursor extends ACursor {

  /** The underlying cursor */
  protected final ICursor underlying;
  /** Size limit */
  protected final int limit;
  /** Current position */
  protected int position;

  /**
   * Constructs a {@link SizeLimitCursor} using the given
   * {@link ICursor underlying cursor} and the number of records to fetch.
   *
   * @param underlying The underlying cursor.
   * @param limit      The maximum number of records to fetch
   */
  public SizeLimitCursor(ICursor underlying, int limit) {
    this.underlying = underlying;
    this.limit = limit;
    // Counts records handed out through next() or transfer, and is checked against limit.
    this.position = 0;
  }

  @Override
  public IRecordFormat getRecordFormat() {
    return this.underlying.getRecordFormat();
  }

  @Override
  public boolean hasNext() {
    // The limit is checked first, so the underlying cursor is not asked once the limit is reached.
    return this.position < this.limit && this.underlying.hasNext();
  }

  @Override
  public boolean next() {
    // Once the limit is reached the underlying cursor is not advanced; a limit of 0 or less gives
    // no records.
    if (this.position >= this.limit) {
      return false;
    }

    if (this.underlying.next()) {
      this.position++;
      return true;
    }

    return false;
  }

  @Override
  public int getCurrentRow() {
    // The row index comes from the underlying cursor, not from this cursor's count.
    return this.underlying.getCurrentRow();
  }

  @Override
  public IRecordReader getRecord() {
    return this.underlying.getRecord();
  }

  @Override
  public int transfer(IWritableRecordBlock<? extends IRecordReader> recordsBuffer, int[] rowsBuffer, int size) {
    // transfer with a cap to the number of remaining records allowed by the limit
    int transfered = this.underlying.transfer(recordsBuffer, rowsBuffer, Math.min(size, this.limit - this.position));
    // Transfers count toward the same limit as next(). Example: limit 10, position 7 and size 16
    // request min(16, 3) = 3 rows.
    this.position += transfered;
    return transfered;
  }

  @Override
  public void close() {
    this.underlying.close();
  }
}
