package com.ixdaro.tech.arrow.internal.read.record;

import com.ixdaro.tech.chunks.api.arrays.IPositionalReader;

import org.apache.arrow.vector.FieldVector;

/** Reads the values of one Arrow {@link FieldVector}, a position being a row of the vector. */
public abstract class ArrowVectorReader implements IPositionalReader {

  @Override
  public boolean isNull(int position) {
    return getUnderlyingVector().isNull(position);
  }

  /** @return the vector read by this reader */
  protected abstract FieldVector getUnderlyingVector();
}
