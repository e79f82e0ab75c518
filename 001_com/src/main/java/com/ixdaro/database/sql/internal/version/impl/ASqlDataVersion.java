package com.ixdaro.database.sql.internal.version.impl;

import com.ixdaro.database.internal.query.IQueryRunner;
import com.ixdaro.database.sql.internal.ASqlConfiguration;
import com.ixdaro.database.sql.internal.ISqlDatabaseSettings;
import com.ixdaro.database.sql.internal.query.timetravel.ITimeTravelInformation;
import com.ixdaro.database.sql.internal.schema.SqlDataSchema;
import com.ixdaro.tech.dictionaries.internal.provider.IDomainDictionaryProvider;
import com.ixdaro.tech.mvcc.api.IEpoch;

/** A version of an external SQL database: its schema, published at an epoch. */
public abstract class ASqlDataVersion {

  /** The schema of this version. */
  protected final SqlDataSchema schema;

  private final IEpoch epoch;

  private final int schemaVersion;

  /**
   * Constructor.
   *
   * @param schema the schema of this version
   * @param epoch the epoch of this version
   * @param schemaVersion the version of the schema
   * @param dictionaryProvider the dictionaries of the data, unused by the SQL versions
   */
  protected ASqlDataVersion(
      SqlDataSchema schema,
      IEpoch epoch,
      int schemaVersion,
      IDomainDictionaryProvider dictionaryProvider) {
    this.schema = schema;
    this.epoch = epoch;
    this.schemaVersion = schemaVersion;
  }

  /** @return the schema of this version */
  public SqlDataSchema getDatabaseSchema() {
    return schema;
  }

  /** @return the epoch of this version */
  public IEpoch getEpoch() {
    return epoch;
  }

  /** @return the version of the schema, 0 for the first and growing with each change */
  public int getSchemaVersion() {
    return schemaVersion;
  }

  /** @return a runner of queries on this version */
  public abstract IQueryRunner getQueryRunner();

  /** @return a snapshot of the versions of the external tables, or null without time travel */
  public abstract ITimeTravelInformation getTimeTravelInformation();

  /** @return the settings of the database */
  public abstract ISqlDatabaseSettings getDatabaseSettings();

  /** @return the configuration of the database */
  public abstract ASqlConfiguration getConfiguration();
}
