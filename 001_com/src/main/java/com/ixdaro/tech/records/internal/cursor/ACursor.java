package com.ixdaro.tech.records.internal.cursor;

import com.ixdaro.tech.records.api.ICursor;
import com.ixdaro.tech.records.api.IRecordReader;

import java.util.Iterator;

/**
 * An {@link ACursor} provides an iterator over the records of an executed condition.
 */
public abstract class ACursor implements ICursor {

  /** Default batch size */
  public static final int BATCH_SIZE = 16;
  /** Underlying iterator */
  protected Iterator<IRecordReader> iterator;

  @Override
  public Iterator<IRecordReader> iterator() {
    // Built lazily once and cached, so every call returns the same iterator, which shares this
    // cursor's position.
    if (this.iterator == null) {
      this.iterator = new CursorRecordIterator(this);
    }
    return this.iterator;
  }
}
