package io.vallarel.directquery.jdbc.private_;

import com.ixdaro.database.internal.setting.CreationContext;
import com.ixdaro.database.jdbc.api.GenericJdbcDatabaseSettings;
import com.ixdaro.database.jdbc.internal.GenericJdbcConfiguration;
import com.ixdaro.database.sql.internal.ISqlDatabase;
import com.ixdaro.database.sql.internal.jdbc.JdbcDatabase;
import com.ixdaro.database.sql.internal.schema.descriptions.InternalSchemaDescription;

import io.vallarel.runtime.private_.directquery.ASqlCompositeDatabaseHolder;

/** Database holder for the JDBC Generic direct query plugin. */
public class GenericJdbcDatabaseHolder extends ASqlCompositeDatabaseHolder {
  /** Configuration of the underlying database. */
  private final GenericJdbcConfiguration configuration;

  /** Settings of the underlying database. */
  private final GenericJdbcDatabaseSettings settings;

  /**
   * Constructor for a new {@link GenericJdbcDatabaseHolder}.
   *
   * @param configuration {@link GenericJdbcConfiguration} of the database
   * @param settings {@link GenericJdbcDatabaseSettings} of the database
   */
  public GenericJdbcDatabaseHolder(
      GenericJdbcConfiguration configuration, GenericJdbcDatabaseSettings settings) {
    this.configuration = configuration;
    this.settings = settings;
  }

  protected ISqlDatabase createEmptyExternalDatabase(CreationContext context) {
    // The database starts with an empty schema description.
    return new JdbcDatabase(
        configuration, settings, InternalSchemaDescription.emptySchema(), context);
  }

  @Override
  public synchronized void stop() {
    // The configuration is closed before the parent stop runs; synchronized so that concurrent
    // stops cannot interleave.
    this.configuration.close();
    super.stop();
  }
}
