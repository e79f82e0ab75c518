package com.ixdaro.tech.arrow.internal.read.record;

import org.apache.arrow.vector.FieldVector;

/**
 * An Arrow vector reader for boolean vectors, which makes use of a default value to replace nulls.
 */
public class WithDefaultBooleanVectorReader extends ArrowVectorReader {

  /** The reader used for checking null and getting the vector values. */
  private final ArrowVectorReader booleanReader;
  /** The default boolean value. */
  private final boolean defaultValue;

  /**
   * Constructor.
   *
   * @param booleanReader the reader used finding null values
   * @param defaultValue the default value
   */
  public WithDefaultBooleanVectorReader(
      ArrowVectorReader booleanReader, boolean defaultValue) {
    this.booleanReader = booleanReader;
    this.defaultValue = defaultValue;
  }

  @Override
  public boolean readBoolean(int position) {
    // The null check comes first so null positions yield defaultValue and never reach the wrapped
    // reader's readBoolean.
    if (booleanReader.isNull(position)) {
      return defaultValue;
    }
    return booleanReader.readBoolean(position);
  }

  @Override
  public Object read(int position) {
    // Routed through readBoolean so the generic read also substitutes the default; the result is
    // boxed.
    return readBoolean(position);
  }

  @Override
  protected FieldVector getUnderlyingVector() {
    // Delegates so the wrapper exposes the same vector as the reader it wraps.
    return booleanReader.getUnderlyingVector();
  }
}
