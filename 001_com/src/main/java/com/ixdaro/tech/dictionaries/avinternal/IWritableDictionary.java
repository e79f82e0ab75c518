package com.ixdaro.tech.dictionaries.avinternal;

import com.ixdaro.tech.dictionaries.api.IDictionary;

/**
 * A dictionary that adds the values it does not hold yet.
 *
 * @param <K> the type of the values
 */
public interface IWritableDictionary<K> extends IDictionary<K> {

  /**
   * Gives the position of a value, adding the value at the next position if it is new.
   *
   * @param value a value, null included
   * @return its position
   */
  int map(K value);
}
