/*
 * Wires a BigQuery-backed SQL database together by building a chain of factories in the
 * constructor: a time-travel service factory, a data-version factory that holds it, and a
 * version-accessor factory that holds the version factory. The parent class receives that accessor
 * factory, and the public getters later read the current schema and the aggregate SQL generator
 * from the accessor's master head. Settings decide whether time travel uses BigQuery's native
 * timestamp lookup or an emulated service driven by a time-travel description. The nested
 * factories keep only the configuration, settings and timeout they were given and create services
 * or versions on demand.
 */
package com.ixdaro.database.bigquery.internal;

import com.ixdaro.database.api.schema.DatabaseId;
import com.ixdaro.database.bigquery.api.BigqueryDatabaseSettings;
import com.ixdaro.database.bigquery.private_.BigqueryDataVersion;
import com.ixdaro.database.bigquery.private_.BigqueryVersionAccessor;
import com.ixdaro.database.bigquery.private_.query.BigqueryAggregateTableSqlGenerator;
import com.ixdaro.database.bigquery.private_.query.timetravel.BigqueryTimeTravelFetcher;
import com.ixdaro.database.bigquery.private_.timetravel.BigQueryEmulatedTimeTravelFetcher;
import com.ixdaro.database.internal.DatabaseUtils;
import com.ixdaro.database.internal.setting.CreationContext;
import com.ixdaro.database.sql.internal.ASqlDatabase;
import com.ixdaro.database.sql.internal.ASqlVersionAccessorFactory;
import com.ixdaro.database.sql.internal.query.timetravel.EmulatedTimeTravelService;
import com.ixdaro.database.sql.internal.query.timetravel.ITimeTravelService;
import com.ixdaro.database.sql.internal.query.timetravel.TimeTravelServiceUtils;
import com.ixdaro.database.sql.internal.query.timetravel.TimestampExternalVersionProvider;
import com.ixdaro.database.sql.internal.schema.IAggregateTableSqlGenerator;
import com.ixdaro.database.sql.internal.schema.SqlDataSchema;
import com.ixdaro.database.sql.internal.schema.descriptions.InternalSchemaDescription;
import com.ixdaro.database.sql.internal.version.ISqlVersionAccessor;
import com.ixdaro.database.sql.internal.version.impl.ISqlDataVersionFactory;
import com.ixdaro.database.sql.internal.version.impl.ISqlTimeTravelServiceFactory;
import com.ixdaro.tech.dictionaries.internal.provider.IDomainDictionaryProvider;
import com.ixdaro.tech.mvcc.api.IEpoch;

import jakarta.annotation.Nullable;

import java.time.Duration;

import lombok.RequiredArgsConstructor;

/**
 * Implementation of {@link IExternalDatabase} for <a
 * href="https://cloud.google.com/solutions/bigquery-data-warehouse">Bigquery</a>.
 */
public class BigqueryDatabase
    extends ASqlDatabase<BigqueryConfiguration, BigqueryDataVersion> {

  /**
   * Build a database from its configuration and settings, discovering schema.
   *
   * @param configuration {@link BigqueryConfiguration}
   * @param settings {@link BigqueryDatabaseSettings}
   * @param schemaDescription {@link InternalSchemaDescription}
   * @param creationContext {@link CreationContext}
   */
  public BigqueryDatabase(
      BigqueryConfiguration configuration,
      BigqueryDatabaseSettings settings,
      InternalSchemaDescription schemaDescription,
      CreationContext creationContext) {
    // A null settings object is replaced by the defaults only for building the factories; the
    // original value, possibly null, is still passed unchanged to the other constructor and from
    // there to the parent.
    this(
        configuration,
        settings,
        schemaDescription,
        creationContext,
        new DefaultVersionAccessorFactory(
            creationContext,
            new DefaultVersionFactory(
                configuration,
                settings == null ? BigqueryDatabaseSettings.defaults() : settings,
                getDefaultTimeTravelServiceFactory(
                    configuration,
                    settings == null ? BigqueryDatabaseSettings.defaults() : settings))));
  }

  /**
   * Build a database from its configuration, settings and version accessor factory, discovering
   * schema.
   *
   * @param configuration {@link BigqueryConfiguration}.
   * @param settings {@link BigqueryDatabaseSettings}
   * @param schemaDescription {@link InternalSchemaDescription}
   * @param creationContext {@link CreationContext}
   * @param versionAccessorFactory {@link ASqlVersionAccessorFactory}
   */
  public BigqueryDatabase(
      BigqueryConfiguration configuration,
      BigqueryDatabaseSettings settings,
      InternalSchemaDescription schemaDescription,
      CreationContext creationContext,
      ASqlVersionAccessorFactory<BigqueryDataVersion> versionAccessorFactory) {
    // The database id is passed as a lambda, so the parent decides whether and when the id is
    // created.
    super(
        configuration,
        settings,
        schemaDescription,
        creationContext,
        versionAccessorFactory,
        () -> DatabaseId.create("BigQuery-"));
    // Runs only after the parent constructor has returned, because Java requires the call to super
    // to come first.
    DatabaseUtils.checkDirectQueryLicense();
  }

  /**
   * Returns a new generator on every call.
   */
  public IAggregateTableSqlGenerator getAggregateTableSqlQueryGenerator() {
    // The generator is bound to the master head as it is at call time, so a later head change
    // needs a fresh call.
    return new BigqueryAggregateTableSqlGenerator(getVersionAccessor().getMasterHead());
  }

  /**
   * Get the schema of the current database version.
   *
   * @return {@link SqlDataSchema}
   */
  @Override
  public SqlDataSchema getCurrentSchema() {
    // Reads the master head on every call rather than caching it, so the result follows the
    // accessor's current version.
    return this.getVersionAccessor().getMasterHead().getDatabaseSchema();
  }

  /**
   * Picks the time-travel strategy; for example, with native time travel enabled the result is the
   * native factory using the settings' discovery timeout, otherwise it is the emulated factory, or
   * null when no emulated description is set.
   */
  private static ISqlTimeTravelServiceFactory<?> getDefaultTimeTravelServiceFactory(
      BigqueryConfiguration configuration, BigqueryDatabaseSettings settings) {
    if (settings.useNativeTimeTravel()) {
      return new DefaultNativeTimeTravelServiceFactory(
          configuration, settings.timeTravelDiscoveryQueryTimeout());
    } else {
      return DefaultEmulatedTimeTravelServiceFactory.from(configuration, settings);
    }
  }

  /** Default factory for the native TimeTravelService. */
  @RequiredArgsConstructor
  private static class DefaultNativeTimeTravelServiceFactory
      implements ISqlTimeTravelServiceFactory<ITimeTravelService.ITimestampTimeTravelService> {

    /**
     * Used to build the BigQuery fetcher for each service.
     */
    private final BigqueryConfiguration configuration;

    /**
     * Timeout handed to the fetcher for its discovery queries.
     */
    private final Duration timeTravelDiscoveryQueryTimeout;

    @Override
    public ITimeTravelService.ITimestampTimeTravelService build(SqlDataSchema schema) {
      // The table names are taken from the schema given at build time, so each schema gets a
      // service that covers only its own tables.
      return new TimestampExternalVersionProvider(
          TimeTravelServiceUtils.extractTableNames(schema),
          new BigqueryTimeTravelFetcher(this.configuration, this.timeTravelDiscoveryQueryTimeout));
    }
  }

  /** Default factory for the emulated TimeTravelService. */
  @RequiredArgsConstructor
  private static class DefaultEmulatedTimeTravelServiceFactory
      implements ISqlTimeTravelServiceFactory<EmulatedTimeTravelService> {

    /**
     * Used to build the emulated fetcher for each service.
     */
    private final BigqueryConfiguration configuration;

    /**
     * Timeout handed to the emulated fetcher.
     */
    private final Duration timeTravelDiscoveryQueryTimeout;

    @Override
    public EmulatedTimeTravelService build(SqlDataSchema schema) {
      // The time-travel description comes from the schema passed in, not from the settings that
      // were checked when the factory was created.
      return new EmulatedTimeTravelService(
          new BigQueryEmulatedTimeTravelFetcher(
              this.configuration, this.timeTravelDiscoveryQueryTimeout),
          schema.getEmulatedTimeTravelDescription());
    }

    /**
     * Creates a DefaultEmulatedTimeTravelServiceFactory if the TTD is defined by {@code settings},
     * null otherwise.
     *
     * @param configuration database configuration.
     * @param settings database settings.
     * @return a {@link DefaultEmulatedTimeTravelServiceFactory} or {@code null} if no TTD defined.
     */
    @Nullable
    private static DefaultEmulatedTimeTravelServiceFactory from(
        BigqueryConfiguration configuration, BigqueryDatabaseSettings settings) {
      // Without an emulated description in the settings there is no emulated factory, so the
      // caller receives null and the version factory holds no time-travel factory.
      if (settings.emulatedTimeTravelDescription() == null) {
        return null;
      }

      // Only the timeout is kept from the settings; the description itself is read later from the
      // schema.
      return new DefaultEmulatedTimeTravelServiceFactory(
          configuration, settings.timeTravelDiscoveryQueryTimeout());
    }
  }

  /** Default implementation for {@link ISqlDataVersionFactory}. */
  @RequiredArgsConstructor
  private static class DefaultVersionFactory
      implements ISqlDataVersionFactory<BigqueryDataVersion> {

    /**
     * Shared by every version this factory builds.
     */
    private final BigqueryConfiguration configuration;

    /**
     * Already defaulted by the database constructor, so it is never null here.
     */
    private final BigqueryDatabaseSettings databaseSettings;

    /**
     * May be null when emulated time travel was chosen but no description was set.
     */
    private final ISqlTimeTravelServiceFactory<? extends ITimeTravelService>
        timeTravelServiceFactory;

    /**
     * Builds one data version per call from the given schema, epoch, schema version and dictionary
     * provider.
     */
    @Override
    public BigqueryDataVersion build(
        final SqlDataSchema schema,
        final IEpoch epoch,
        final int schemaVersion,
        final IDomainDictionaryProvider dictionaryProvider) {
      // The version receives the factory rather than a built service, so any service is made from
      // that version's own schema.
      return new BigqueryDataVersion(
          this.configuration,
          this.databaseSettings,
          schema,
          epoch,
          schemaVersion,
          dictionaryProvider,
          this.timeTravelServiceFactory);
    }
  }

  /** Default implementation for {@link ASqlVersionAccessorFactory}. */
  private static class DefaultVersionAccessorFactory
      extends ASqlVersionAccessorFactory<BigqueryDataVersion> {

    /**
     * Accepts only the default version factory, so accessors built here always create BigQuery
     * data versions.
     */
    public DefaultVersionAccessorFactory(
        final CreationContext creationContext,
        final DefaultVersionFactory versionFactory) {
      super(creationContext, versionFactory);
    }

    /**
     * Called by the parent factory with the discovered schema and dictionary provider.
     */
    protected ISqlVersionAccessor<BigqueryDataVersion> build(
        SqlDataSchema dataSchema, IDomainDictionaryProvider dictionaryProvider) {
      // The creation context and version factory are the inherited fields set by the parent
      // constructor, so each accessor shares the factory chain built in the database constructor.
      return new BigqueryVersionAccessor(
          dataSchema, this.creationContext, dictionaryProvider, this.versionFactory);
    }
  }
}
