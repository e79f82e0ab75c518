package io.vallarel.example;

import com.ixdaro.database.internal.query.resolution.UnifiedApiQuery;
import com.ixdaro.database.sql.api.schema.SqlTableId;
import com.ixdaro.database.sql.internal.schema.descriptions.InternalTableDescription;
import com.ixdaro.tech.core.api.exceptions.IxdaRoRuntimeException;
import com.ixdaro.tech.records.internal.impl.CursorPrinter;
import com.ixdaro.vallarel.directquery.mssql.private_.MsSqlDatabaseApi;

import io.vallarel.directquery.bigquery.api.BigqueryPlugin;
import io.vallarel.runtime.api.directquery.impl.ExternalDatabaseApiFactoryRegistry;
import io.vallarel.runtime.internal.DataManager;
import io.vallarel.runtime.private_.directquery.sql.ASqlDatabaseManager;
import io.vallarel.runtime.private_.plugins.CorePluginRegistry;
import io.vallarel.runtime.private_.sql.ASqlDatabaseApi;
import io.vallarel.stubs.mssql.H2SqlServerDataSource;

import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Does the part of the server that loads the connector plug-ins: connects with one connector,
 * prints its tables, the description of one table, and one aggregate query on it.
 *
 * <p>Arguments: connector key, URL (credentials file for BigQuery), table ({@code schema.table} or
 * {@code catalog.schema.table}), grouped field, aggregation as {@code KEY:field,field}, condition
 * {@code field=value}, then the connector options as {@code NAME=VALUE}. The password, if any, is
 * read from the environment variable {@code DQ_PASSWORD}.
 */
public final class DirectQueryExample {

  private DirectQueryExample() {}

  /**
   * Runs the example.
   *
   * @param args the arguments
   */
  public static void main(String[] args) {
    CorePluginRegistry.loadPlugins();
    BigqueryPlugin.init();

    final String key = args[0];
    final String url = args[1];
    final String[] table = args[2].split("\\.");
    final SqlTableId tableId =
        table.length == 3 ? new SqlTableId(table[0], table[1], table[2]) : new SqlTableId(null, table[0], table[1]);
    final String[] aggregation = args[4].split(":", 2);
    final String[] condition = args[5].split("=", 2);
    final Map<String, String> options = new LinkedHashMap<>();
    Arrays.stream(args, 6, args.length).map(o -> o.split("=", 2)).forEach(o -> options.put(o[0], o[1]));

    final ASqlDatabaseApi<?> api = ExternalDatabaseApiFactoryRegistry.getApiFactory(key).create(new DataManager());
    if (api instanceof MsSqlDatabaseApi msSqlApi) {
      msSqlApi.connectToDatabase(new H2SqlServerDataSource(url), options);
    } else {
      api.connectToDatabase(url, System.getenv("DQ_PASSWORD"), options);
    }
    final ASqlDatabaseManager<?, ?> manager = api.getManager();
    System.out.println("Tables: " + manager.listTables());
    final InternalTableDescription description = manager.discover(tableId);
    System.out.println("Description: " + description);

    try {
      manager.addTable(tableId);
    } catch (IxdaRoRuntimeException e) {
      // The BigQuery database stays behind the DirectQuery licence check, which refuses here.
      System.out.println("Refused: " + e.getMessage());
      return;
    }
    final UnifiedApiQuery query =
        UnifiedApiQuery.builder()
            .table(description.getLocalName())
            .groupedField(args[3])
            .aggregatedField(UnifiedApiQuery.AggregatedField.of(aggregation[0], aggregation[1].split(",")))
            .condition(condition[0], condition[1])
            .build();
    manager
        .getDatabase()
        .getVersionAccessor()
        .getMasterHead()
        .getQueryRunner()
        .aggregateQuery(query)
        .withTimeout(Duration.ofSeconds(30))
        .withAcceptor(
            (partition, records) -> {
              final StringBuilder result = new StringBuilder();
              CursorPrinter.appendCursor(records, result);
              System.out.println(result);
            })
        .run();
    manager.stop();
  }
}
