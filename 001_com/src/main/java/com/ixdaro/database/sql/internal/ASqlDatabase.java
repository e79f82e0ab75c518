package com.ixdaro.database.sql.internal;

import com.ixdaro.database.api.schema.DatabaseId;
import com.ixdaro.database.internal.setting.CreationContext;
import com.ixdaro.database.sql.internal.schema.SqlDataSchema;
import com.ixdaro.database.sql.internal.schema.descriptions.InternalSchemaDescription;
import com.ixdaro.database.sql.internal.schema.descriptions.InternalTableDescription;
import com.ixdaro.database.sql.internal.version.ISqlVersionAccessor;
import com.ixdaro.database.sql.internal.version.impl.ASqlDataVersion;
import com.ixdaro.tech.dictionaries.internal.provider.impl.DomainDictionaryProvider;

import java.util.function.Supplier;

/**
 * Base of the external SQL databases: holds the accessor of the versions, whose master head
 * carries the current schema.
 *
 * @param <C> the type of the configuration
 * @param <V> the type of the versions
 */
public abstract class ASqlDatabase<C extends ASqlConfiguration, V extends ASqlDataVersion>
    implements ISqlDatabase {

  private final ISqlVersionAccessor<V> versionAccessor;

  /**
   * Constructor: builds the version accessor on the schema of the given tables.
   *
   * @param configuration the configuration, which the subclass gives its versions
   * @param settings the settings, giving the emulated time travel; may be null
   * @param schemaDescription the tables to start with
   * @param creationContext the context of the creation
   * @param versionAccessorFactory builds the version accessor
   * @param databaseIdSupplier gives the id of the database
   */
  protected ASqlDatabase(
      C configuration,
      ISqlDatabaseSettings settings,
      InternalSchemaDescription schemaDescription,
      CreationContext creationContext,
      ASqlVersionAccessorFactory<V> versionAccessorFactory,
      Supplier<DatabaseId> databaseIdSupplier) {
    final SqlDataSchema schema =
        new SqlDataSchema(
            databaseIdSupplier.get(),
            schemaDescription,
            settings == null ? null : settings.emulatedTimeTravelDescription());
    this.versionAccessor = versionAccessorFactory.build(schema, new DomainDictionaryProvider());
  }

  @Override
  public synchronized void addTable(InternalTableDescription table) {
    versionAccessor.publishSchema(getCurrentSchema().withTable(table));
  }

  @Override
  public ISqlVersionAccessor<V> getVersionAccessor() {
    return versionAccessor;
  }

  /** @return the schema of the master head */
  public SqlDataSchema getCurrentSchema() {
    return versionAccessor.getMasterHead().getDatabaseSchema();
  }
}
