/*
 * Builds and keeps the JDBC configuration for the generic connector.
 * setConfigAndSettingsConnectionToJdbcDb assembles connection properties, finds the SQL dialect by
 * connector key through ServiceLoader, registers extra aggregation functions and stores the
 * configuration with the discoverer settings. connectToJdbc does the same and then hands the
 * configuration and database settings to setConnectionUsingDatabaseHolder. listTables and
 * rawDiscover read the stored configuration, so one of the two setup methods must run first.
 */
package io.vallarel.directquery.jdbc.private_;

import com.ixdaro.database.api.settings.DiscovererSettings;
import com.ixdaro.database.jdbc.api.GenericJdbcDatabaseSettings;
import com.ixdaro.database.jdbc.api.GenericJdbcProperties;
import com.ixdaro.database.jdbc.api.IDirectQuerySqlDialectProvider;
import com.ixdaro.database.jdbc.api.SqlDialect;
import com.ixdaro.database.jdbc.internal.GenericJdbcConfiguration;
import com.ixdaro.database.jdbc.internal.GenericJdbcSqlDialect;
import com.ixdaro.database.sql.api.query.CommentGenerator;
import com.ixdaro.database.sql.api.schema.SqlTableId;
import com.ixdaro.database.sql.internal.agg.function.impl.SqlSumProductAggregationFunction;
import com.ixdaro.database.sql.internal.jdbc.JdbcDiscoverer;
import com.ixdaro.database.sql.internal.reagg.impl.SumProductReAggregationFunction;
import com.ixdaro.database.sql.internal.schema.descriptions.InternalTableDescription;
import com.ixdaro.tech.core.api.exceptions.IxdaRoRuntimeException;

import io.vallarel.runtime.internal.DataManager;
import io.vallarel.runtime.private_.directquery.ASqlCompositeDatabaseHolder;
import io.vallarel.runtime.private_.directquery.plugin.DirectQueryPlugin;
import io.vallarel.runtime.private_.directquery.sql.ASqlDatabaseManager;
import io.vallarel.runtime.private_.directquery.sql.agg.SingleValueSqlAggregationFunction;

import java.time.Duration;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import lombok.NonNull;

public class GenericJdbcManager
    extends ASqlDatabaseManager<GenericJdbcConfiguration, GenericJdbcDatabaseSettings> {

  public GenericJdbcManager(DataManager dataManager) {
    super(dataManager);
  }

  public Map<String, Map<String, List<String>>> listTables() {
    // The configuration must already be set before tables can be listed.
    return toTableNames(JdbcDiscoverer.listTables(this.config()));
  }

  @Override
  protected ASqlCompositeDatabaseHolder createDatabaseHolder(
      GenericJdbcConfiguration config, GenericJdbcDatabaseSettings settings) {
    return new GenericJdbcDatabaseHolder(config, settings);
  }

  /**
   * A new JdbcDiscoverer is built for each lookup from the stored configuration and the discoverer
   * settings stored at setup.
   */
  protected InternalTableDescription rawDiscover(SqlTableId tableId) {
    return new JdbcDiscoverer(config(), this.getDiscovererSettings())
        .fromTableId(tableId);
  }

  public void connectToJdbc(
      @NonNull String url,
      String passwordPropertyName,
      String password,
      @NonNull String connectorKey,
      Duration maxQueryTimeout,
      GenericJdbcDatabaseSettings settings,
      DiscovererSettings discovererSettings) {
    final GenericJdbcConfiguration config =
        this.setConfigAndSettingsConnectionToJdbcDb(
            url, passwordPropertyName, password, connectorKey, maxQueryTimeout, discovererSettings);
    // The configuration is stored first; only then is the holder connection made with the database
    // settings.
    setConnectionUsingDatabaseHolder(config, settings);
  }

  public GenericJdbcConfiguration setConfigAndSettingsConnectionToJdbcDb(
      @NonNull String url,
      String passwordPropertyName,
      String password,
      @NonNull String connectorKey,
      Duration maxQueryTimeout,
      DiscovererSettings discovererSettings) {

    final GenericJdbcProperties.GenericJdbcPropertiesBuilder propertyBuilder =
        GenericJdbcProperties.builder().connectionString(url);
    // The password is added as an extra option named by passwordPropertyName only when it is
    // non-null. A null password adds nothing, and passwordPropertyName is then ignored.
    if (password != null) {
      propertyBuilder.additionalOption(passwordPropertyName, password);
    }
    GenericJdbcProperties properties = propertyBuilder.build();
    // If no provider matches, this throws before any configuration is built.
    SqlDialect sqlDialect = loadSqlDialect(connectorKey);
    GenericJdbcConfiguration config =
        new GenericJdbcConfiguration(
            new GenericJdbcSqlDialect(sqlDialect),
            properties,
            maxQueryTimeout,
            CommentGenerator.NOOP);
    // Each sum-product key gets both an aggregation function and a re-aggregation function built
    // from the same key. The single-value aggregation is added once afterwards.
    DirectQueryPlugin.VALLAREL_SUM_PRODUCT_KEYS.forEach(
        key -> {
          config.addAggregationFunction(new SqlSumProductAggregationFunction(key));
          config.addReAggregationFunction(new SumProductReAggregationFunction(key));
        });
    config.addAggregationFunction(new SingleValueSqlAggregationFunction());
    // The same config is returned so that connectToJdbc can pass it on to the holder connection.
    this.setConfigAndSettingsConnection(config, discovererSettings);
    return config;
  }

  private static SqlDialect loadSqlDialect(@NonNull String connectorKey) {
    final ServiceLoader<IDirectQuerySqlDialectProvider> loader =
        ServiceLoader.load(IDirectQuerySqlDialectProvider.class);
    // reload clears the loader's provider cache, so providers are looked up again on every call.
    loader.reload();
    // Keys are collected only for the error message. The first provider whose key equals
    // connectorKey wins, so later providers with the same key are never reached.
    Collection<String> connectors = new HashSet<>();
    for (final IDirectQuerySqlDialectProvider provider : loader) {
      connectors.add(provider.getKey());
      if (connectorKey.equals(provider.getKey())) {
        final SqlDialect sqlDialect = provider.createSqlDialect();
        logger.info("Loaded the Sql dialect : " + sqlDialect.getClass().getName());
        return sqlDialect;
      }
    }
    throw new IxdaRoRuntimeException(
        "Sql Dialect provider for connector "
            + connectorKey
            + " not found. Connectors found are "
            + connectors);
  }
}
