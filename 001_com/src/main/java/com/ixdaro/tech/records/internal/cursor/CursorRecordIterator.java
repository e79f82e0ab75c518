package com.ixdaro.tech.records.internal.cursor;

import com.ixdaro.tech.records.api.ICursor;
import com.ixdaro.tech.records.api.IRecordReader;

/**
 * An iterator of the records stored in an {@link ICursor}.
 *
 */
public class CursorRecordIterator extends ACursorIterator<IRecordReader> {
  /**
   * Constructs a {@link CursorRecordIterator} iterating over the records of the
   * provided {@link ICursor}.
   *
   * @param cursor
   *          The cursor to iterate over.
   */
  public CursorRecordIterator(ICursor cursor) {
    super(cursor);
  }

  @Override
  public IRecordReader next() {
    // Returns the reader from the cursor as it is, or null once the cursor is exhausted.
    return this.nextRecord();
  }
}
