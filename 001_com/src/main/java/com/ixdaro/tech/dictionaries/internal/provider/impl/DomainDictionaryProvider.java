package com.ixdaro.tech.dictionaries.internal.provider.impl;

import com.ixdaro.tech.dictionaries.api.IDictionary;
import com.ixdaro.tech.dictionaries.internal.provider.IDomainDictionaryProvider;

/**
 * Plain {@link IDomainDictionaryProvider} over a fixed array of dictionaries, indexed by field. A
 * field past its end, or with a null entry, has no dictionary; with no dictionaries at all, no
 * field is dictionarized.
 */
public class DomainDictionaryProvider implements IDomainDictionaryProvider {

  /** The dictionary of each field, null for none. */
  private final IDictionary<?>[] dictionaries;

  /**
   * Constructor.
   *
   * @param dictionaries the dictionary of each field, null for a field with none
   */
  public DomainDictionaryProvider(IDictionary<?>... dictionaries) {
    this.dictionaries = dictionaries;
  }

  @Override
  public IDictionary<?> getDictionary(int fieldIndex) {
    return fieldIndex < dictionaries.length ? dictionaries[fieldIndex] : null;
  }
}
