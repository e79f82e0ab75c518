package com.ixdaro.tech.dictionaries.api;

/**
 * Gives the dictionary of each field of a record format.
 */
public interface IDictionaryProvider {

  /**
   * @param fieldIndex the index of a field
   * @return the dictionary of the field, null if the field has none
   */
  IDictionary<?> getDictionary(int fieldIndex);
}
