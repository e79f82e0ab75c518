package com.ixdaro.tech.arrow.internal.read.record;

import org.apache.arrow.vector.FieldVector;

/**
 * An Arrow vector reader for double vectors, which makes use of a default value to replace nulls.
 */
public class WithDefaultDoubleVectorReader extends ArrowVectorReader {

  /** The reader used for checking null and getting the vector values. */
  private final ArrowVectorReader doubleReader;
  /** The default double value. */
  private final double defaultValue;

  /**
   * Constructor.
   *
   * @param doubleReader the reader used finding null values
   * @param defaultValue the default value
   */
  public WithDefaultDoubleVectorReader(
      ArrowVectorReader doubleReader, double defaultValue) {
    this.doubleReader = doubleReader;
    this.defaultValue = defaultValue;
  }

  @Override
  public double readDouble(int position) {
    // The null check comes first so null positions yield defaultValue and never reach the wrapped
    // reader's readDouble.
    if (doubleReader.isNull(position)) {
      return defaultValue;
    }
    return doubleReader.readDouble(position);
  }

  @Override
  public Object read(int position) {
    // Routed through readDouble so the generic read also substitutes the default; the result is
    // boxed.
    return readDouble(position);
  }

  @Override
  protected FieldVector getUnderlyingVector() {
    // Delegates so the wrapper exposes the same vector as the reader it wraps.
    return doubleReader.getUnderlyingVector();
  }
}
