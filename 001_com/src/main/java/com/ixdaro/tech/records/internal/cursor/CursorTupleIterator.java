package com.ixdaro.tech.records.internal.cursor;

import com.ixdaro.tech.records.api.ICursor;
import com.ixdaro.tech.records.api.IRecordReader;

/**
 * An iterator of the tuples stored in an {@link ICursor}.
 */
public class CursorTupleIterator extends ACursorIterator<Object[]> {
  /**
   * Constructs a {@link CursorTupleIterator} iterating over the tuples of the
   * provided {@link ICursor}.
   *
   * @param cursor
   *          The cursor to iterate over.
   */
  public CursorTupleIterator(ICursor cursor) {
    super(cursor);
  }

  @Override
  public Object[] next() {

    final IRecordReader recordReader = this.nextRecord();

    // An exhausted cursor yields null rather than an empty tuple.
    if (recordReader == null) {
      return null;
    }

    final int columnCount = recordReader.getFormat().getFieldCount();

    // A new array on each call, so later calls never overwrite tuples already returned.
    final Object[] tuple = new Object[columnCount];
    recordReader.transfer(tuple);

    return tuple;
  }
}
