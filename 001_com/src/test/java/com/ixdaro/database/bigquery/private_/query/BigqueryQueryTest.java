/*
 * Runs BigQuery aggregate queries, aggregate-table SQL and time travel against an in-memory H2
 * database reached through H2BigQueryRpc. The setup, run once, makes SALES.ORDERS and a slow view,
 * connects BigqueryDatabaseApi with no options, and then builds a BigqueryDataVersion by hand
 * through BigqueryVersionAccessor. The manager, the version and the creation instant are static
 * state shared by all the tests. The time travel test inserts a row with QTY 0, which leaves every
 * sum-product the same, so the expected totals hold whatever order the tests run in.
 */
package com.ixdaro.database.bigquery.private_.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdaro.database.api.schema.DatabaseId;
import com.ixdaro.database.bigquery.api.BigqueryDatabaseSettings;
import com.ixdaro.database.bigquery.internal.BigqueryConfiguration;
import com.ixdaro.database.bigquery.private_.BigqueryDataVersion;
import com.ixdaro.database.bigquery.private_.BigqueryVersionAccessor;
import com.ixdaro.database.bigquery.private_.query.timetravel.BigqueryTimeTravelFetcher;
import com.ixdaro.database.internal.query.IAggregateQueryBuilder.IAggregateQueryRunnerWithAcceptor;
import com.ixdaro.database.internal.query.resolution.UnifiedApiQuery;
import com.ixdaro.database.internal.query.resolution.UnifiedApiQuery.AggregatedField;
import com.ixdaro.database.internal.setting.CreationContext;
import com.ixdaro.database.sql.api.schema.SqlTableId;
import com.ixdaro.database.sql.internal.query.timetravel.TimeTravelServiceUtils;
import com.ixdaro.database.sql.internal.query.timetravel.TimestampExternalVersionProvider;
import com.ixdaro.database.sql.internal.query.timetravel.TimestampExternalVersionProvider.TableTimestamps;
import com.ixdaro.database.sql.internal.schema.SqlDataSchema;
import com.ixdaro.database.sql.internal.schema.descriptions.ExternalTable;
import com.ixdaro.database.sql.internal.schema.descriptions.InternalSchemaDescription;
import com.ixdaro.database.sql.internal.schema.descriptions.InternalTableDescription;
import com.ixdaro.tech.dictionaries.internal.provider.impl.DomainDictionaryProvider;
import com.ixdaro.tech.records.api.IRecordReader;

import io.vallarel.directquery.bigquery.private_.BigqueryDatabaseApi;
import io.vallarel.directquery.bigquery.private_.BigqueryManager;
import io.vallarel.runtime.internal.DataManager;
import io.vallarel.stubs.bigquery.H2BigQueryRpc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountedCompleter;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Aggregate queries, time travel and aggregate-table SQL of BigQuery versions, on the stand-in. */
public class BigqueryQueryTest {

  /**
   * DB_CLOSE_DELAY=-1 keeps the in-memory database alive when its connections close, so later
   * connections see the same tables and rows.
   */
  private static final String URL = "jdbc:h2:mem:bq10;DB_CLOSE_DELAY=-1";
  private static final String PROJECT = "stand-in-project";
  private static final SqlTableId ORDERS = new SqlTableId(PROJECT, "SALES", "ORDERS");

  private static BigqueryManager manager;
  private static BigqueryDataVersion version;
  private static Instant created;

  @BeforeAll
  static void connect() throws Exception {
    System.setProperty(H2BigQueryRpc.H2_URL_PROPERTY, URL);
    try (Connection connection = DriverManager.getConnection(URL);
        Statement statement = connection.createStatement()) {
      statement.execute("CREATE SCHEMA SALES");
      statement.execute("CREATE TABLE SALES.ORDERS (CITY VARCHAR, PRODUCT VARCHAR, QTY INT, PRICE NUMERIC(10, 2))");
      statement.execute("INSERT INTO SALES.ORDERS VALUES ('Paris', 'pen', 2, 1.5), ('Paris', 'ink', 1, 4.0),"
          + " ('Lyon', 'pen', 3, 1.5), ('Lyon', 'pad', 2, 2.25), ('Nice', 'ink', 5, 4.0)");
      // CREATE ALIAS maps the SQL function SLEEP to the public static sleep method of this class.
      statement.execute("CREATE ALIAS SLEEP FOR '" + BigqueryQueryTest.class.getName() + ".sleep'");
      // A view of 1000 rows taking 2 ms each (H2 checks its timeout every 128 rows).
      statement.execute("CREATE VIEW SALES.SLOW AS SELECT CITY, PRODUCT, QTY + SLEEP(2) QTY, PRICE"
          + " FROM SALES.ORDERS, SYSTEM_RANGE(1, 200)");
    }
    // Truncated to milliseconds, so that a modification time recorded at millisecond precision
    // cannot fall before it.
    created = Instant.now().truncatedTo(ChronoUnit.MILLIS);
    final BigqueryDatabaseApi api = new BigqueryDatabaseApi(new DataManager());
    // The credentials file path is relative to the working directory, and the empty map gives no
    // connector options.
    api.connectToDatabase("../stubs/src/main/resources/bigquery-credentials.json", null, Map.of());
    manager = api.getManager();

    // The version as BigqueryDatabase builds it (its constructor refuses without a licence).
    final BigqueryConfiguration configuration = manager.config();
    final BigqueryDatabaseSettings settings = BigqueryDatabaseSettings.defaults();
    // SLOW takes the fields of ORDERS because the view selects the same four columns.
    final InternalTableDescription orders = manager.discover(ORDERS);
    final InternalTableDescription slow = InternalTableDescription.builder().localName("SLOW")
        .externalTable(ExternalTable.fromTableId(new SqlTableId(PROJECT, "SALES", "SLOW")))
        .fields(orders.getFields()).build();
    final SqlDataSchema schema = new SqlDataSchema(DatabaseId.create("BigQuery-"),
        InternalSchemaDescription.emptySchema().withTable(orders).withTable(slow), null);
    // The factory wires a TimestampExternalVersionProvider, fed by BigqueryTimeTravelFetcher, over
    // the schema's table names; getMasterHead gives the version that every test queries.
    version = new BigqueryVersionAccessor(schema, new CreationContext(), new DomainDictionaryProvider(),
        (s, epoch, schemaVersion, dictionaries) -> new BigqueryDataVersion(configuration, settings, s, epoch,
            schemaVersion, dictionaries, sc -> new TimestampExternalVersionProvider(
                TimeTravelServiceUtils.extractTableNames(sc),
                new BigqueryTimeTravelFetcher(configuration, settings.timeTravelDiscoveryQueryTimeout()))))
        .getMasterHead();
  }

  /**
   * The acceptor stores column 0, the grouped CITY, as the key and column 1, the aggregate, as the
   * value, so each city appears at most once.
   */
  private static IAggregateQueryRunnerWithAcceptor query(
      UnifiedApiQuery query, Duration timeout, Map<Object, Object> result) {
    return version.getQueryRunner().aggregateQuery(query).withTimeout(timeout).withAcceptor(
        (partition, records) -> {
          for (IRecordReader record : records) {
            result.put(record.read(0), record.read(1));
          }
        });
  }

  /**
   * Groups by CITY and sums QTY * PRICE per group.
   */
  private static UnifiedApiQuery.UnifiedApiQueryBuilder sumProductByCity(String table) {
    return UnifiedApiQuery.builder().table(table).groupedField("CITY")
        .aggregatedField(AggregatedField.of("SUM_PRODUCT", "QTY", "PRICE"));
  }

  /** Called by H2 in the view SLOW. */
  public static int sleep(int millis) throws InterruptedException {
    Thread.sleep(millis);
    return 0;
  }

  @Test
  void aggregateQueryGivesTheGroupedValuesBlockingAndAsync() {
    // Paris 2*1.5 + 1*4.0 = 7.0, Lyon 3*1.5 + 2*2.25 = 9.0, Nice 5*4.0 = 20.0.
    final Map<Object, Object> expected = Map.of("Paris", 7.0, "Lyon", 9.0, "Nice", 20.0);
    final Map<Object, Object> blocking = new ConcurrentHashMap<>();
    query(sumProductByCity("ORDERS").build(), Duration.ofSeconds(30), blocking).run();
    assertEquals(expected, blocking);

    final Map<Object, Object> async = new ConcurrentHashMap<>();
    final IAggregateQueryRunnerWithAcceptor runner =
        query(sumProductByCity("ORDERS").build(), Duration.ofSeconds(30), async);
    // invoke waits for this completer to complete, and the assertion below relies on the async run
    // having filled the map by then.
    new CountedCompleter<Void>() {
      @Override
      public void compute() {
        runner.runAsync(this);
        tryComplete();
      }
    }.invoke();
    assertEquals(expected, async);

    // A condition is a named parameter.
    final Map<Object, Object> filtered = new ConcurrentHashMap<>();
    // Only pens remain: Paris 2*1.5 = 3.0 and Lyon 3*1.5 = 4.5; Nice has no pen, so it drops out.
    query(sumProductByCity("ORDERS").condition("PRODUCT", "pen").build(), Duration.ofSeconds(30),
        filtered).run();
    assertEquals(Map.of("Paris", 3.0, "Lyon", 4.5), filtered);

    // A NUMERIC field keeps its fractional digits.
    final Map<Object, Object> prices = new ConcurrentHashMap<>();
    // Each city has a single pen price, 1.5, so the distinct count is 1 and SINGLE_VALUE accepts
    // it.
    query(UnifiedApiQuery.builder().table("ORDERS").groupedField("CITY")
        .aggregatedField(AggregatedField.of("SINGLE_VALUE", "PRICE")).condition("PRODUCT", "pen").build(),
        Duration.ofSeconds(30), prices).run();
    assertEquals(Map.of("Paris", 1.5, "Lyon", 1.5), prices);
  }

  @Test
  void aggregateTableSqlHoldsTheLiterals() {
    // The quote in O'Hare and the integer 2 test how string and number literals are inlined.
    final UnifiedApiQuery query = sumProductByCity("ORDERS")
        .condition("PRODUCT", "O'Hare").condition("QTY", 2).build();
    final BigqueryAggregateTableSqlGenerator generator = new BigqueryAggregateTableSqlGenerator(version);
    final SqlTableId table = new SqlTableId(PROJECT, "SALES", "AGG");
    final String create = generator.createAggregateTableSql(table, query);
    // The aggregate column alias is made from the function key and its field names.
    assertTrue(create.startsWith("CREATE TABLE `stand-in-project.SALES.AGG` AS SELECT `CITY` AS `CITY`, "
        + "SUM(`QTY` * `PRICE`) AS `SUM_PRODUCT_QTY_PRICE_` FROM `stand-in-project.SALES.ORDERS`"), create);
    assertTrue(create.contains("WHERE `PRODUCT` = 'O\\'Hare' AND `QTY` = 2 GROUP BY `CITY`"), create);
    assertFalse(create.contains("@"), create);
    // Feeding the table reuses the same SELECT, but inserts into the existing table instead of
    // creating it.
    assertTrue(generator.feedAggregateTableSql(table, query).startsWith(
        "INSERT INTO `stand-in-project.SALES.AGG` SELECT"));

    // @p1 does not match the start of @p10.
    assertEquals("a = @p10 AND b = 'x'", BigqueryAggregateTableSqlGenerator.replaceParameter(
        "a = @p10 AND b = @p1", "p1", "x"));
  }

  @Test
  void nativeTimeTravelGivesTheTablesModificationTime() throws Exception {
    // No change happens between these two reads, so both must give the same time.
    final Instant first = ((TableTimestamps) version.getTimeTravelInformation()).timestamps().get(ORDERS);
    assertFalse(first.isBefore(created), first::toString);
    assertEquals(first, ((TableTimestamps) version.getTimeTravelInformation()).timestamps().get(ORDERS));

    // Waiting 5 ms makes the next modification time differ even at millisecond precision.
    Thread.sleep(5);
    try (Connection connection = DriverManager.getConnection(URL);
        Statement statement = connection.createStatement()) {
      // A row that leaves every sum-product as it is.
      statement.execute("INSERT INTO SALES.ORDERS VALUES ('Nice', 'pad', 0, 1.0)");
    }
    // The insert must move the table's recorded time forward.
    final Instant second = ((TableTimestamps) version.getTimeTravelInformation()).timestamps().get(ORDERS);
    assertTrue(second.isAfter(first), second::toString);
  }

  @Test
  void errors() {
    // No DirectQuery licence: the holder cannot make its BigqueryDatabase.
    final RuntimeException licence = assertThrows(RuntimeException.class, manager::getDatabase);
    // The holder makes its database on the first getDatabase call, and here that creation fails.
    assertTrue(licence.getMessage().contains("licence"), licence::getMessage);

    // SLOW has 5 * 200 = 1000 rows at 2 ms each, about 2 s, well past the 200 ms timeout.
    final RuntimeException timeout = assertThrows(RuntimeException.class,
        () -> query(sumProductByCity("SLOW").build(), Duration.ofMillis(200), new ConcurrentHashMap<>()).run());
    assertTrue(timeout.getMessage().contains("timed out"), timeout::getMessage);

    // COLOR is not a column of ORDERS, so the query fails when it is run.
    final UnifiedApiQuery unknown = UnifiedApiQuery.builder().table("ORDERS").groupedField("COLOR").build();
    final RuntimeException field = assertThrows(RuntimeException.class,
        () -> query(unknown, Duration.ofSeconds(30), new ConcurrentHashMap<>()).run());
    assertTrue(field.getMessage().contains("Unknown field COLOR"), field::getMessage);
  }
}
