package com.ixdaro.database.sql.internal;

import com.ixdaro.database.internal.setting.CreationContext;
import com.ixdaro.database.sql.internal.schema.SqlDataSchema;
import com.ixdaro.database.sql.internal.version.ISqlVersionAccessor;
import com.ixdaro.database.sql.internal.version.impl.ASqlDataVersion;
import com.ixdaro.database.sql.internal.version.impl.ISqlDataVersionFactory;
import com.ixdaro.tech.dictionaries.internal.provider.IDomainDictionaryProvider;

/**
 * Builds the version accessor of a database.
 *
 * @param <V> the type of the versions
 */
public abstract class ASqlVersionAccessorFactory<V extends ASqlDataVersion> {

  /** The context of the creation of the database. */
  protected final CreationContext creationContext;

  /** Builds each version. */
  protected final ISqlDataVersionFactory<V> versionFactory;

  /**
   * Constructor.
   *
   * @param creationContext the context of the creation of the database
   * @param versionFactory builds each version
   */
  protected ASqlVersionAccessorFactory(
      CreationContext creationContext, ISqlDataVersionFactory<V> versionFactory) {
    this.creationContext = creationContext;
    this.versionFactory = versionFactory;
  }

  /**
   * Builds the version accessor, whose master head holds the given schema.
   *
   * @param dataSchema the schema
   * @param dictionaryProvider the dictionaries of the data
   * @return the accessor
   */
  protected abstract ISqlVersionAccessor<V> build(
      SqlDataSchema dataSchema, IDomainDictionaryProvider dictionaryProvider);
}
