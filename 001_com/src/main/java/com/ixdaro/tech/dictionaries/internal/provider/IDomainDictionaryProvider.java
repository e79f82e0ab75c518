package com.ixdaro.tech.dictionaries.internal.provider;

import com.ixdaro.tech.dictionaries.api.IDictionaryProvider;

/**
 * The dictionaries of the fields of a data domain (the data of a database), shared by its
 * versions.
 */
public interface IDomainDictionaryProvider extends IDictionaryProvider {
}
