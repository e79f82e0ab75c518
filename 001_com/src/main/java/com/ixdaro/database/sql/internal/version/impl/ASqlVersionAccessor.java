package com.ixdaro.database.sql.internal.version.impl;

import com.ixdaro.database.api.schema.DatabaseId;
import com.ixdaro.database.internal.setting.CreationContext;
import com.ixdaro.database.sql.internal.schema.SqlDataSchema;
import com.ixdaro.database.sql.internal.version.ISqlVersionAccessor;
import com.ixdaro.tech.dictionaries.internal.provider.IDomainDictionaryProvider;

/**
 * Base of the version accessors: a master branch whose head is replaced by each new schema.
 *
 * @param <V> the type of the versions
 */
public abstract class ASqlVersionAccessor<V extends ASqlDataVersion> implements ISqlVersionAccessor<V> {

  private final CreationContext creationContext;

  private final IDomainDictionaryProvider dictionaryProvider;

  private final ISqlDataVersionFactory<V> versionFactory;

  private volatile V masterHead;

  /**
   * Constructor; the subclass then calls {@link #createMasterBranch}.
   *
   * @param creationContext issues the epochs of the versions
   * @param dictionaryProvider the dictionaries of the data
   * @param databaseId the id of the database, which the schemas carry
   * @param versionFactory builds each version
   */
  protected ASqlVersionAccessor(
      CreationContext creationContext,
      IDomainDictionaryProvider dictionaryProvider,
      DatabaseId databaseId,
      ISqlDataVersionFactory<V> versionFactory) {
    this.creationContext = creationContext;
    this.dictionaryProvider = dictionaryProvider;
    this.versionFactory = versionFactory;
  }

  /**
   * Creates the master branch, whose first head (schema version 0) holds the given schema.
   *
   * @param schema the schema
   */
  protected void createMasterBranch(SqlDataSchema schema) {
    masterHead = versionFactory.build(schema, creationContext.nextEpoch(), 0, dictionaryProvider);
  }

  @Override
  public synchronized void publishSchema(SqlDataSchema schema) {
    masterHead =
        versionFactory.build(
            schema, creationContext.nextEpoch(), getMasterHead().getSchemaVersion() + 1, dictionaryProvider);
  }

  @Override
  public V getMasterHead() {
    return masterHead;
  }
}
