package com.ixdaro.tech.arrow.internal.read.record;

import jakarta.annotation.Nullable;

import org.apache.arrow.vector.FieldVector;

/**
 * An Arrow vector reader for object vectors, which makes use of a default value to replace nulls.
 */
public class WithDefaultObjectVectorReader extends ArrowVectorReader {

  /** The reader used for checking null and getting the vector values. */
  private final ArrowVectorReader reader;
  /** The default object value. */
  @Nullable private final Object defaultValue;

  /**
   * Constructor.
   *
   * @param reader the reader used finding null values
   * @param defaultValue the default value
   */
  public WithDefaultObjectVectorReader(
      ArrowVectorReader reader, @Nullable Object defaultValue) {
    this.reader = reader;
    this.defaultValue = defaultValue;
  }

  @Override
  public Object read(int position) {
    // A null position yields defaultValue, which may itself be null, so read can still return
    // null.
    if (reader.isNull(position)) {
      return defaultValue;
    }
    // Non-null positions go through the wrapped reader's generic read unchanged.
    return reader.read(position);
  }

  @Override
  protected FieldVector getUnderlyingVector() {
    // Delegates so the wrapper exposes the same vector as the wrapped reader.
    return reader.getUnderlyingVector();
  }
}
