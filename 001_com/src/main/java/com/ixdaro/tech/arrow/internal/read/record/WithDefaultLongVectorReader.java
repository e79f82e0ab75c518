package com.ixdaro.tech.arrow.internal.read.record;

import org.apache.arrow.vector.FieldVector;

/** An Arrow vector reader for long vectors, which makes use of a default value to replace nulls. */
public class WithDefaultLongVectorReader extends ArrowVectorReader {

  /** The reader used for checking null and getting the vector values. */
  private final ArrowVectorReader longReader;
  /** The default long value. */
  private final long defaultValue;

  /**
   * Constructor.
   *
   * @param longReader the reader used finding null values
   * @param defaultValue the default value
   */
  public WithDefaultLongVectorReader(
      ArrowVectorReader longReader, long defaultValue) {
    this.longReader = longReader;
    this.defaultValue = defaultValue;
  }

  @Override
  public long readLong(int position) {
    // The null check comes first so null positions yield defaultValue and never reach the wrapped
    // reader's readLong.
    if (longReader.isNull(position)) {
      return defaultValue;
    }
    return longReader.readLong(position);
  }

  @Override
  public Object read(int position) {
    // Routed through readLong so the generic read also substitutes the default; the result is
    // boxed.
    return readLong(position);
  }

  @Override
  protected FieldVector getUnderlyingVector() {
    // Delegates so the wrapper exposes the same vector as the wrapped reader.
    return longReader.getUnderlyingVector();
  }
}
