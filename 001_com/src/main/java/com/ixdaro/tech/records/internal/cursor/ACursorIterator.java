package com.ixdaro.tech.records.internal.cursor;

import com.ixdaro.tech.records.api.ICursor;
import com.ixdaro.tech.records.api.IRecordReader;

import java.util.Iterator;

/**
 * Base implementation of iterators over the data stored in an {@link ICursor}.
 *
 * @param <R> the type of the elements returned by this iterator
 */
public abstract class ACursorIterator<R> implements Iterator<R>, AutoCloseable {

  protected final ICursor cursor;

  protected ACursorIterator(ICursor cursor) {
    this.cursor = cursor;
  }

  @Override
  public boolean hasNext() {
    // Only checks the cursor; it never advances it, so repeated calls are harmless.
    return this.cursor.hasNext();
  }

  /**
   * Calls {@link ICursor#next()} and depending on the return statement, calls
   * {@link ICursor#getRecord()}.
   *
   * @return the current record of the cursor if {@link ICursor#next()} returned {@code true},
   *         {@code null} otherwise.
   */
  protected IRecordReader nextRecord() {
    // This is the only place the cursor is advanced.
    if (this.cursor.next()) {
      return this.cursor.getRecord();
    }
    return null;
  }

  @Override
  public void remove() {
    throw new UnsupportedOperationException(
        "Removals are not supported by cursor iterators.");
  }

  /**
   * Releases the resources used by this iterator by closing the underlying cursor.
   */
  @Override
  public void close() {
    // The cursor is shared with its owner, so closing the iterator also ends any other reading of
    // that cursor.
    this.cursor.close();
  }
}
