package com.ixdaro.tech.arrow.internal.read.record;

import org.apache.arrow.vector.FieldVector;

/**
 * An Arrow vector reader for float vectors, which makes use of a default value to replace nulls.
 */
public class WithDefaultFloatVectorReader extends ArrowVectorReader {

  /** The reader used for checking null and getting the vector values. */
  private final ArrowVectorReader floatReader;
  /** The default float value. */
  private final float defaultValue;

  /**
   * Constructor.
   *
   * @param floatReader the reader used finding null values
   * @param defaultValue the default value
   */
  public WithDefaultFloatVectorReader(
      ArrowVectorReader floatReader, float defaultValue) {
    this.floatReader = floatReader;
    this.defaultValue = defaultValue;
  }

  @Override
  public float readFloat(int position) {
    // The null check comes first so null positions yield defaultValue and never reach the wrapped
    // reader's readFloat.
    if (floatReader.isNull(position)) {
      return defaultValue;
    }
    return floatReader.readFloat(position);
  }

  @Override
  public Object read(int position) {
    // Routed through readFloat so the generic read also substitutes the default; the result is
    // boxed.
    return readFloat(position);
  }

  @Override
  protected FieldVector getUnderlyingVector() {
    // Delegates so the wrapper exposes the same vector as the wrapped reader.
    return floatReader.getUnderlyingVector();
  }
}
