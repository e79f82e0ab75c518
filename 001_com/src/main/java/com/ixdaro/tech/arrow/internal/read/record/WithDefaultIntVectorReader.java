package com.ixdaro.tech.arrow.internal.read.record;

import org.apache.arrow.vector.FieldVector;

/** An Arrow vector reader for int vectors, which makes use of a default value to replace nulls. */
public class WithDefaultIntVectorReader extends ArrowVectorReader {

  /** The reader used for checking null and getting the vector values. */
  private final ArrowVectorReader intReader;
  /** The default int value. */
  private final int defaultValue;

  /**
   * Constructor.
   *
   * @param intReader the reader used finding null values
   * @param defaultValue the default value
   */
  public WithDefaultIntVectorReader(
      ArrowVectorReader intReader, int defaultValue) {
    this.intReader = intReader;
    this.defaultValue = defaultValue;
  }

  @Override
  public int readInt(int position) {
    // The null check comes first so null positions yield defaultValue and never reach the wrapped
    // reader's readInt.
    if (intReader.isNull(position)) {
      return defaultValue;
    }
    return intReader.readInt(position);
  }

  @Override
  public Object read(int position) {
    // Routed through readInt so the generic read also substitutes the default; the result is
    // boxed.
    return readInt(position);
  }

  @Override
  protected FieldVector getUnderlyingVector() {
    // Delegates so the wrapper exposes the same vector as the wrapped reader.
    return intReader.getUnderlyingVector();
  }
}
