/*
 * Stands for a result with no rows: hasNext and next always return false, so getCurrentRow and
 * getRecord throw IllegalStateException because no row is ever current, and transfer writes
 * nothing. The format is only held so callers can still read the schema, and iteration goes
 * through one shared empty iterator.
 */
package com.ixdaro.tech.records.internal.cursor;

import com.ixdaro.tech.records.api.ICursor;
import com.ixdaro.tech.records.api.IRecord;
import com.ixdaro.tech.records.api.IRecordFormat;
import com.ixdaro.tech.records.api.IRecordReader;
import com.ixdaro.tech.records.api.IWritableRecordBlock;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An {@link EmptyResultCursor} represents no result but is not returned as <code>null</code>.
 */
public class EmptyResultCursor implements ICursor {

  /**
   * A single shared instance is enough because this iterator keeps no state.
   */
  public static final Iterator<IRecordReader> EMPTY_CURSOR_ITERATOR = new EmptyCursorIterator();

  protected final IRecordFormat format;

  /**
   * The format is stored as given, null included, and returned unchanged by getRecordFormat.
   */
  public EmptyResultCursor(IRecordFormat format) {
    this.format = format;
  }

  @Override
  public IRecordFormat getRecordFormat() {
    return this.format;
  }

  @Override
  public boolean hasNext() {
    return false;
  }

  @Override
  public boolean next() {
    return false;
  }

  @Override
  public int getCurrentRow() {
    throw new IllegalStateException();
  }

  @Override
  public void close() {
    // Nothing to do
  }

  @Override
  public IRecord getRecord() {
    throw new IllegalStateException();
  }

  /**
   * Returns 0 without touching either buffer, whatever maxTransfer is.
   */
  @Override
  public int transfer(
      IWritableRecordBlock<? extends IRecordReader> recordsBuffer,
      int[] rowsBuffer,
      int maxTransfer
  ) {
    // There is nothing to transfer.
    return 0;
  }

  @Override
  public Iterator<IRecordReader> iterator() {
    return EMPTY_CURSOR_ITERATOR;
  }

  @Override
  public String toString() {
    return EmptyResultCursor.class.getSimpleName();
  }

  /**
   * An (empty) iterator over no values.
   */
  protected static class EmptyCursorIterator implements Iterator<IRecordReader> {

    @Override
    public boolean hasNext() {
      return false;
    }

    @Override
    public IRecordReader next() {
      // Follows the Iterator contract, since hasNext is always false.
      throw new NoSuchElementException();
    }

    @Override
    public void remove() {
      throw new UnsupportedOperationException();
    }
  }
}
