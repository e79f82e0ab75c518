/*
 * Builds an external database reached through JDBC by giving the base class a version accessor
 * factory and a database id made from the name "jdbc". Each version the accessor makes is a
 * JdbcDataVersion that captures the configuration and settings passed to this constructor, so
 * every version shares them. The base constructor builds the schema from the starting tables and
 * asks the factory for the accessor, whose constructor opens the master branch on that schema.
 * Tables added later are published as new schemas through the same accessor.
 */
package com.ixdaro.database.sql.internal.jdbc;

import com.ixdaro.database.api.schema.DatabaseId;
import com.ixdaro.database.internal.setting.CreationContext;
import com.ixdaro.database.sql.internal.ASqlDatabase;
import com.ixdaro.database.sql.internal.ASqlVersionAccessorFactory;
import com.ixdaro.database.sql.internal.ISqlDatabaseSettings;
import com.ixdaro.database.sql.internal.jdbc.connection.AJdbcConfiguration;
import com.ixdaro.database.sql.internal.schema.SqlDataSchema;
import com.ixdaro.database.sql.internal.schema.descriptions.InternalSchemaDescription;
import com.ixdaro.database.sql.internal.version.ISqlVersionAccessor;
import com.ixdaro.database.sql.internal.version.impl.ASqlVersionAccessor;
import com.ixdaro.database.sql.internal.version.impl.ISqlDataVersionFactory;
import com.ixdaro.tech.dictionaries.internal.provider.IDomainDictionaryProvider;

/** An external database reached through JDBC; its versions are {@link JdbcDataVersion}s. */
public class JdbcDatabase extends ASqlDatabase<AJdbcConfiguration, JdbcDataVersion> {

  /**
   * Constructor.
   *
   * @param configuration the configuration
   * @param settings the settings
   * @param schemaDescription the tables to start with
   * @param creationContext the context of the creation
   */
  public JdbcDatabase(
      AJdbcConfiguration configuration,
      ISqlDatabaseSettings settings,
      InternalSchemaDescription schemaDescription,
      CreationContext creationContext) {
    // The lambda captures only the configuration and settings; the schema, epoch, schema version
    // and dictionaries come from the accessor each time it makes a version.
    super(
        configuration,
        settings,
        schemaDescription,
        creationContext,
        new VersionAccessorFactory(
            creationContext,
            (schema, epoch, schemaVersion, dictionaryProvider) ->
                new JdbcDataVersion(
                    configuration, settings, schema, epoch, schemaVersion, dictionaryProvider)),
        () -> DatabaseId.create("jdbc"));
  }

  /** Builds the {@link VersionAccessor}. */
  private static class VersionAccessorFactory extends ASqlVersionAccessorFactory<JdbcDataVersion> {

    VersionAccessorFactory(CreationContext creationContext, ISqlDataVersionFactory<JdbcDataVersion> versionFactory) {
      super(creationContext, versionFactory);
    }

    @Override
    protected ISqlVersionAccessor<JdbcDataVersion> build(
        SqlDataSchema dataSchema, IDomainDictionaryProvider dictionaryProvider) {
      // The creation context and version factory kept by the base factory are joined with the
      // schema and dictionaries that ASqlDatabase passes in.
      return new VersionAccessor(dataSchema, creationContext, dictionaryProvider, versionFactory);
    }
  }

  /** The versions of a JDBC database, whose master branch starts with the given schema. */
  private static class VersionAccessor extends ASqlVersionAccessor<JdbcDataVersion> {

    VersionAccessor(
        SqlDataSchema schema,
        CreationContext creationContext,
        IDomainDictionaryProvider dictionaryProvider,
        ISqlDataVersionFactory<JdbcDataVersion> versionFactory) {
      // The database id is read from the schema, so it is the same id the supplier gave when the
      // schema was built.
      super(creationContext, dictionaryProvider, schema.getDatabaseId(), versionFactory);
      // The master branch has to exist once construction ends, because getCurrentSchema and
      // addTable read the master head.
      createMasterBranch(schema);
    }
  }
}
