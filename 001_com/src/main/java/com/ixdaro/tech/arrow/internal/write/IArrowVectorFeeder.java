package com.ixdaro.tech.arrow.internal.write;

import org.apache.arrow.vector.FieldVector;

/**
 * Holds the values of one column to write in the write API: each added value becomes the next row
 * of its Arrow vector.
 */
public interface IArrowVectorFeeder {

  /**
   * Appends a value as the next row of the vector.
   *
   * @param value the value, or null for a null row
   */
  void add(Object value);

  /** @return the vector holding the values added so far */
  FieldVector getVector();
}
