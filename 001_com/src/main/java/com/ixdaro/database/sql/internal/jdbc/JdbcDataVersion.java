package com.ixdaro.database.sql.internal.jdbc;

import com.ixdaro.database.sql.internal.ISqlDatabaseSettings;
import com.ixdaro.database.sql.internal.jdbc.connection.AJdbcConfiguration;
import com.ixdaro.database.sql.internal.jdbc.query.JdbcQueryRunner;
import com.ixdaro.database.sql.internal.query.timetravel.ITimeTravelInformation;
import com.ixdaro.database.sql.internal.schema.SqlDataSchema;
import com.ixdaro.database.sql.internal.version.impl.ASqlDataVersion;
import com.ixdaro.tech.dictionaries.internal.provider.IDomainDictionaryProvider;
import com.ixdaro.tech.mvcc.api.IEpoch;

/** A version of a JDBC database; it has no time travel. */
public class JdbcDataVersion extends ASqlDataVersion {

  private final AJdbcConfiguration configuration;

  private final ISqlDatabaseSettings databaseSettings;

  /**
   * Constructor.
   *
   * @param configuration the configuration of the database
   * @param databaseSettings the settings of the database
   * @param schema the schema of this version
   * @param epoch the epoch of this version
   * @param schemaVersion the version of the schema
   * @param dictionaryProvider the dictionaries of the data
   */
  public JdbcDataVersion(
      AJdbcConfiguration configuration,
      ISqlDatabaseSettings databaseSettings,
      SqlDataSchema schema,
      IEpoch epoch,
      int schemaVersion,
      IDomainDictionaryProvider dictionaryProvider) {
    super(schema, epoch, schemaVersion, dictionaryProvider);
    this.configuration = configuration;
    this.databaseSettings = databaseSettings;
  }

  @Override
  public JdbcQueryRunner getQueryRunner() {
    return new JdbcQueryRunner(this);
  }

  @Override
  public ITimeTravelInformation getTimeTravelInformation() {
    return null;
  }

  @Override
  public ISqlDatabaseSettings getDatabaseSettings() {
    return databaseSettings;
  }

  @Override
  public AJdbcConfiguration getConfiguration() {
    return configuration;
  }
}
