package com.ixdaro.database.sql.internal.version.impl;

import com.ixdaro.database.sql.internal.schema.SqlDataSchema;
import com.ixdaro.tech.dictionaries.internal.provider.IDomainDictionaryProvider;
import com.ixdaro.tech.mvcc.api.IEpoch;

/**
 * Builds the versions of a database.
 *
 * @param <V> the type of the versions
 */
@FunctionalInterface
public interface ISqlDataVersionFactory<V extends ASqlDataVersion> {

  /**
   * Builds a version.
   *
   * @param schema its schema
   * @param epoch its epoch
   * @param schemaVersion the version of its schema
   * @param dictionaryProvider the dictionaries of the data
   * @return the version
   */
  V build(SqlDataSchema schema, IEpoch epoch, int schemaVersion, IDomainDictionaryProvider dictionaryProvider);
}
