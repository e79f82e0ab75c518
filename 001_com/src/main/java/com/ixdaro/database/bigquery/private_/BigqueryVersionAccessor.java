/*
 * Supplies BigqueryDataVersion instances through the generic SQL version accessor. The constructor
 * passes the creation context, the dictionaries, the schema's database id and a version factory to
 * the base class, then creates the master branch from the same schema.
 */
package com.ixdaro.database.bigquery.private_;

import com.ixdaro.database.internal.setting.CreationContext;
import com.ixdaro.database.sql.internal.schema.SqlDataSchema;
import com.ixdaro.database.sql.internal.version.impl.ASqlVersionAccessor;
import com.ixdaro.database.sql.internal.version.impl.ISqlDataVersionFactory;
import com.ixdaro.tech.dictionaries.internal.provider.IDomainDictionaryProvider;

/**
 * Implementation of {@link ASqlVersionAccessor} which uses the {@link BigqueryDataVersion}.
 *
 */
public class BigqueryVersionAccessor extends ASqlVersionAccessor<BigqueryDataVersion> {

  public BigqueryVersionAccessor(
      final SqlDataSchema databaseSchema,
      final CreationContext creationContext,
      final IDomainDictionaryProvider dictionaryProvider,
      final ISqlDataVersionFactory<BigqueryDataVersion> versionFactory) {
    super(creationContext, dictionaryProvider, databaseSchema.getDatabaseId(), versionFactory);
    // This runs only after the base constructor has stored the factory and context, so the master
    // branch is built with that state in place.
    createMasterBranch(databaseSchema);
  }
}
