package com.ixdaro.tech.dictionaries.api;

/**
 * A dictionary: it numbers distinct values by position (0, 1, 2...), so that a value can be stored
 * as its int position.
 *
 * @param <K> the type of the values
 */
public interface IDictionary<K> {

  /**
   * @param value a value
   * @return its position, -1 if the value is not in this dictionary
   */
  int getPosition(K value);

  /**
   * @param position a position of this dictionary
   * @return the value at the position
   */
  K read(int position);
}
