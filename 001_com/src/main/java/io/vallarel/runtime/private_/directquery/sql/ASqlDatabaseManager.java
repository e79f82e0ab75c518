package io.vallarel.runtime.private_.directquery.sql;

import com.ixdaro.database.api.settings.DiscovererSettings;
import com.ixdaro.database.sql.api.schema.SqlTableId;
import com.ixdaro.database.sql.internal.ASqlConfiguration;
import com.ixdaro.database.sql.internal.ISqlDatabase;
import com.ixdaro.database.sql.internal.schema.descriptions.InternalTableDescription;

import io.vallarel.runtime.internal.DataManager;
import io.vallarel.runtime.private_.directquery.ASqlCompositeDatabaseHolder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Manages the connection to an external SQL database: its configuration, the discovery of its
 * tables, and the holder of its database.
 *
 * @param <C> the type of the configuration
 * @param <S> the type of the database settings
 */
public abstract class ASqlDatabaseManager<C extends ASqlConfiguration, S> {

  /** Logger of the managers. */
  protected static final Logger logger = Logger.getLogger(ASqlDatabaseManager.class.getName());

  private C config;

  private DiscovererSettings discovererSettings;

  private ASqlCompositeDatabaseHolder databaseHolder;

  /**
   * Constructor.
   *
   * @param dataManager the data manager of the server, which the manager does not use
   */
  protected ASqlDatabaseManager(DataManager dataManager) {}

  /** @return the configuration of the connection */
  public C config() {
    if (config == null) {
      throw new IllegalStateException("The manager is not connected.");
    }
    return config;
  }

  /** @return the settings of the discovery */
  public DiscovererSettings getDiscovererSettings() {
    return discovererSettings;
  }

  /**
   * Sets the configuration and the discoverer settings, enough to list and discover tables.
   *
   * @param config the configuration
   * @param discovererSettings the discoverer settings
   */
  protected void setConfigAndSettingsConnection(C config, DiscovererSettings discovererSettings) {
    this.config = config;
    this.discovererSettings = discovererSettings;
  }

  /**
   * Builds the holder of the database on the configuration.
   *
   * @param config the configuration
   * @param settings the database settings
   */
  protected void setConnectionUsingDatabaseHolder(C config, S settings) {
    if (databaseHolder != null) {
      databaseHolder.stop();
    }
    databaseHolder = createDatabaseHolder(config, settings);
  }

  /**
   * Sets the configuration and the discoverer settings, then builds the holder of the database.
   *
   * @param config the configuration
   * @param settings the database settings
   * @param discovererSettings the discoverer settings
   */
  protected void setConnection(C config, S settings, DiscovererSettings discovererSettings) {
    setConfigAndSettingsConnection(config, discovererSettings);
    setConnectionUsingDatabaseHolder(config, settings);
  }

  /**
   * Builds the holder of the database.
   *
   * @param config the configuration
   * @param settings the database settings
   * @return the holder
   */
  protected abstract ASqlCompositeDatabaseHolder createDatabaseHolder(C config, S settings);

  /**
   * Discovers a table of the external database.
   *
   * @param tableId the table
   * @return its description
   */
  protected abstract InternalTableDescription rawDiscover(SqlTableId tableId);

  /** @return the table names by catalog, then by schema */
  public abstract Map<String, Map<String, List<String>>> listTables();

  /**
   * Gives the table names by catalog, then by schema.
   *
   * @param tablesBySchema the tables, grouped by schema
   * @return the names
   */
  protected static Map<String, Map<String, List<String>>> toTableNames(
      Map<String, List<SqlTableId>> tablesBySchema) {
    final Map<String, Map<String, List<String>>> names = new LinkedHashMap<>();
    tablesBySchema.values().stream()
        .flatMap(List::stream)
        .forEach(
            id ->
                names
                    .computeIfAbsent(id.getCatalogName(), k -> new LinkedHashMap<>())
                    .computeIfAbsent(id.getSchemaName(), k -> new ArrayList<>())
                    .add(id.getTableName()));
    return names;
  }

  /**
   * Discovers a table of the external database.
   *
   * @param tableId the table
   * @return its description
   * @throws IllegalArgumentException if the table does not exist
   */
  public InternalTableDescription discover(SqlTableId tableId) {
    return rawDiscover(tableId);
  }

  /** @return the database of the connection */
  public ISqlDatabase getDatabase() {
    if (databaseHolder == null) {
      throw new IllegalStateException("The manager holds no database.");
    }
    return databaseHolder.getDatabase();
  }

  /**
   * Discovers a table and adds it to the database.
   *
   * @param tableId the table
   * @return its description
   */
  public InternalTableDescription addTable(SqlTableId tableId) {
    final InternalTableDescription table = discover(tableId);
    getDatabase().addTable(table);
    return table;
  }

  /** Stops the holder of the database, or closes the configuration of a manager without one. */
  public void stop() {
    if (databaseHolder != null) {
      databaseHolder.stop();
    } else if (config != null) {
      config.close();
    }
  }
}
