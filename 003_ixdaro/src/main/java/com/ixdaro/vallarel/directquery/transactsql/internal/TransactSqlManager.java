/*
 * Manages Transact-SQL databases on the shared SQL manager base: it supplies a Transact-SQL
 * database holder built from the configuration and settings, discovers single tables through
 * JdbcDiscoverer, and lists the database's tables from the current configuration.
 */
package com.ixdaro.vallarel.directquery.transactsql.internal;

import io.vallarel.runtime.internal.DataManager;
import io.vallarel.runtime.private_.directquery.ASqlCompositeDatabaseHolder;
import io.vallarel.runtime.private_.directquery.sql.ASqlDatabaseManager;
import com.ixdaro.database.sql.api.schema.SqlTableId;
import com.ixdaro.database.sql.internal.jdbc.JdbcDiscoverer;
import com.ixdaro.database.sql.internal.schema.descriptions.InternalTableDescription;
import com.ixdaro.database.transactsql.internal.ITransactSqlDatabaseSettings;
import com.ixdaro.database.transactsql.internal.TransactSqlConfiguration;

import java.util.List;
import java.util.Map;

/** Database manager for Transact-SQL databases. */
public class TransactSqlManager
    extends ASqlDatabaseManager<TransactSqlConfiguration, ITransactSqlDatabaseSettings> {

  public TransactSqlManager(DataManager dataManager) {
    super(dataManager);
  }

  @Override
  protected ASqlCompositeDatabaseHolder createDatabaseHolder(
      TransactSqlConfiguration config, ITransactSqlDatabaseSettings settings) {
    return new TransactSqlDatabaseHolder(config, settings);
  }

  /**
   * A new discoverer is built on each call with the current discoverer settings.
   */
  protected InternalTableDescription rawDiscover(SqlTableId tableId) {
    // The table description comes from fromTableId on the given id, and the discoverer is a local,
    // so no discoverer state is kept between calls.
    return new JdbcDiscoverer(config(), getDiscovererSettings()).fromTableId(tableId);
  }

  public Map<String, Map<String, List<String>>> listTables() {
    // The static JdbcDiscoverer.listTables result for the current configuration is converted by
    // toTableNames into the nested map of maps of name lists returned here.
    return toTableNames(JdbcDiscoverer.listTables(config()));
  }
}
