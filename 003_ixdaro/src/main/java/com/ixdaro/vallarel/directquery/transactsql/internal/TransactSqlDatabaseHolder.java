/*
 * Holds a Transact-SQL configuration and settings and uses them to create the external JDBC
 * database for a composite SQL database holder, closing the configuration when the holder stops.
 */
package com.ixdaro.vallarel.directquery.transactsql.internal;

import io.vallarel.runtime.private_.directquery.ASqlCompositeDatabaseHolder;
import com.ixdaro.database.internal.setting.CreationContext;
import com.ixdaro.database.sql.internal.ISqlDatabase;
import com.ixdaro.database.sql.internal.jdbc.JdbcDatabase;
import com.ixdaro.database.sql.internal.schema.descriptions.InternalSchemaDescription;
import com.ixdaro.database.transactsql.internal.ITransactSqlDatabaseSettings;
import com.ixdaro.database.transactsql.internal.TransactSqlConfiguration;

public class TransactSqlDatabaseHolder extends ASqlCompositeDatabaseHolder {

  private final TransactSqlConfiguration configuration;
  private final ITransactSqlDatabaseSettings settings;

  public TransactSqlDatabaseHolder(TransactSqlConfiguration configuration, ITransactSqlDatabaseSettings settings) {
    this.configuration = configuration;
    this.settings = settings;
  }

  protected ISqlDatabase createEmptyExternalDatabase(CreationContext context) {
    // The database starts from an empty schema description and is wrapped by
    // wrapExternalDbWithCache with the same creation context.
    return wrapExternalDbWithCache(
            new JdbcDatabase(configuration, settings, InternalSchemaDescription.emptySchema(), context),
            context
    );
  }

  @Override
  public synchronized void stop() {
    // The configuration is closed before the superclass stop runs; synchronized keeps concurrent
    // stop calls on this holder from interleaving.
    configuration.close();
    super.stop();
  }
}
