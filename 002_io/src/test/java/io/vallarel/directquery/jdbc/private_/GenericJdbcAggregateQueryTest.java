/*
 * Runs aggregate queries through GenericJdbcDatabaseApi on an in-memory H2 database. The tables
 * are created once for the class. Each test connects a new api, adds tables to its manager and
 * takes the resulting master head version. The test then runs a query from that version with a
 * timeout and an acceptor. The acceptor gathers the rows into a map keyed by the first field. The
 * tests compare a blocking run with an async run, and check the messages of refused, failing and
 * timed-out queries.
 */
package io.vallarel.directquery.jdbc.private_;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdaro.database.internal.query.IAggregateQueryBuilder.IAggregateQueryRunnerWithAcceptor;
import com.ixdaro.database.internal.query.resolution.UnifiedApiQuery;
import com.ixdaro.database.internal.query.resolution.UnifiedApiQuery.AggregatedField;
import com.ixdaro.database.sql.api.schema.SqlTableId;
import com.ixdaro.database.sql.internal.version.impl.ASqlDataVersion;
import com.ixdaro.tech.records.api.ICursor;

import io.vallarel.runtime.internal.DataManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountedCompleter;
import java.util.concurrent.ForkJoinPool;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Aggregate queries on an H2 database, through the generic JDBC connector's holder. */
class GenericJdbcAggregateQueryTest {

  /**
   * DB_CLOSE_DELAY=-1 makes H2 keep the in-memory database after its last connection closes, so
   * tables created here stay visible to later connections.
   */
  private static final String URL = "jdbc:h2:mem:aggregates;DB_CLOSE_DELAY=-1";

  /** Sum-product of quantity and price, and the single currency, per city, for one product. */
  private static final UnifiedApiQuery QUERY =
      UnifiedApiQuery.builder()
          .table("SALES")
          .groupedField("CITY")
          .aggregatedField(AggregatedField.of("SUM_PRODUCT", "QTY", "PRICE"))
          .aggregatedField(AggregatedField.of("SINGLE_VALUE", "CURRENCY"))
          .condition("PRODUCT", "apple")
          .build();

  /**
   * Opened before all tests to create the tables, and closed after them.
   */
  private static Connection keepAlive;
  private GenericJdbcDatabaseApi api;

  @BeforeAll
  static void createTables() throws Exception {
    keepAlive = DriverManager.getConnection(URL);
    try (Statement st = keepAlive.createStatement()) {
      st.execute("CREATE TABLE SALES (CITY VARCHAR(20), PRODUCT VARCHAR(20), QTY INT, PRICE DOUBLE, CURRENCY VARCHAR(3))");
      st.execute(
          "INSERT INTO SALES VALUES ('Paris', 'apple', 2, 1.5, 'EUR'), ('Paris', 'apple', 3, 2.0, 'EUR'),"
              + " ('Paris', 'pear', 10, 1.0, 'USD'), ('Lyon', 'apple', 4, 0.5, 'EUR'),"
              + " ('Lyon', 'pear', 1, 3.0, 'EUR'), ('Nice', 'pear', 7, 1.0, 'EUR')");
      // The view spans two billion rows, so aggregating it lasts well beyond the short timeout
      // used in refusedQueries.
      st.execute("CREATE VIEW SLOW AS SELECT X AS V FROM SYSTEM_RANGE(1, 2000000000)");
    }
  }

  @AfterAll
  static void dropDatabase() throws Exception {
    keepAlive.close();
  }

  @BeforeEach
  void connect() {
    // Each test gets a new api and manager, and stop() stops that manager after the test.
    api = new GenericJdbcDatabaseApi(new DataManager());
    // No password is passed here. The options choose the H2 connector and name the password
    // property.
    api.connectToDatabase(URL, null, Map.of("CONNECTOR_KEY", "H2", "PASSWORD_PROPERTY_NAME", "password"));
  }

  @AfterEach
  void stop() {
    api.getManager().stop();
  }

  @Test
  void aggregateQueryOnTheMasterHead() {
    // Before any table is added, the head's schema has no tables.
    final ASqlDataVersion empty = api.getManager().getDatabase().getVersionAccessor().getMasterHead();
    assertTrue(empty.getDatabaseSchema().getTables().isEmpty());

    addTable("SALES");
    final ASqlDataVersion head = api.getManager().getDatabase().getVersionAccessor().getMasterHead();
    // Adding a table yields a different head, with a higher epoch id and a higher schema version.
    assertNotSame(empty, head);
    assertTrue(head.getEpoch().getId() > empty.getEpoch().getId());
    assertTrue(head.getSchemaVersion() > empty.getSchemaVersion());

    final Map<String, List<Object>> rows = new TreeMap<>();
    // run() blocks, and the acceptor fills rows while it runs.
    runner(head, QUERY, Duration.ofSeconds(30), rows).run();
    // Only apple rows count. For Paris the sum is 2*1.5 + 3*2.0 = 9.0, and for Lyon it is 4*0.5 =
    // 2.0. Nice sold no apples, so it has no row. Each city's apples are all in EUR.
    assertEquals(
        Map.of("Lyon", List.of(2.0, "EUR"), "Paris", List.of(9.0, "EUR")), rows);
  }

  @Test
  void aggregateQueryRunAsync() {
    addTable("SALES");
    final ASqlDataVersion head = api.getManager().getDatabase().getVersionAccessor().getMasterHead();
    final Map<String, List<Object>> blocking = new TreeMap<>();
    runner(head, QUERY, Duration.ofSeconds(30), blocking).run();

    final Map<String, List<Object>> async = new TreeMap<>();
    // A second runner over the same version and query, this one run asynchronously.
    final IAggregateQueryRunnerWithAcceptor runner = runner(head, QUERY, Duration.ofSeconds(30), async);
    ForkJoinPool.commonPool()
        .invoke(
            new CountedCompleter<Void>() {
              @Override
              public void compute() {
                // The completer is handed to runAsync, and invoke in the common pool only returns
                // once the completer completes, so the map is read only after that.
                runner.runAsync(this);
                tryComplete();
              }
            });
    // The async run must collect the same rows as the blocking run.
    assertEquals(blocking, async);
  }

  @Test
  void refusedQueries() {
    addTable("SALES");
    addTable("SLOW");
    final ASqlDataVersion head = api.getManager().getDatabase().getVersionAccessor().getMasterHead();
    final Duration timeout = Duration.ofSeconds(30);

    final UnifiedApiQuery unknownTable = UnifiedApiQuery.builder().table("NONE").groupedField("CITY").build();
    // Each check runs the query on a new map and expects the given exception type, with the text
    // somewhere in its message.
    assertMessage(IllegalArgumentException.class, "Unknown table NONE", head, unknownTable, timeout);

    final UnifiedApiQuery unknownField = UnifiedApiQuery.builder().table("SALES").groupedField("COUNTRY").build();
    assertMessage(IllegalArgumentException.class, "Unknown field COUNTRY", head, unknownField, timeout);

    final UnifiedApiQuery unknownKey =
        UnifiedApiQuery.builder().table("SALES").aggregatedField(AggregatedField.of("AVG", "QTY")).build();
    assertMessage(IllegalArgumentException.class, "Unknown aggregation key AVG", head, unknownKey, timeout);

    // Paris sold pears in USD and apples in EUR: no single currency.
    final UnifiedApiQuery differing =
        UnifiedApiQuery.builder()
            .table("SALES")
            .groupedField("CITY")
            .aggregatedField(AggregatedField.of("SINGLE_VALUE", "CURRENCY"))
            .build();
    // This query has no product condition, so Paris's USD pear row and its EUR apple rows meet in
    // one group.
    assertMessage(IllegalStateException.class, "2 differing values", head, differing, timeout);

    final UnifiedApiQuery slow =
        UnifiedApiQuery.builder().table("SLOW").aggregatedField(AggregatedField.of("SUM_PRODUCT", "V")).build();
    final long start = System.nanoTime();
    // With a 300 ms timeout the slow sum is expected to fail with a message about its timeout.
    assertMessage(RuntimeException.class, "passed its timeout", head, slow, Duration.ofMillis(300));
    // The query must be stopped within 20 seconds instead of running through every row of the
    // view.
    assertTrue(Duration.ofNanos(System.nanoTime() - start).toSeconds() < 20);
  }

  private void addTable(String table) {
    api.getManager().addTable(new SqlTableId("AGGREGATES", "PUBLIC", table));
  }

  private static IAggregateQueryRunnerWithAcceptor runner(
      ASqlDataVersion version, UnifiedApiQuery query, Duration timeout, Map<String, List<Object>> rows) {
    // The acceptor ignores the partition and passes only the cursor to collect.
    return version
        .getQueryRunner()
        .aggregateQuery(query)
        .withTimeout(timeout)
        .withAcceptor((partition, cursor) -> collect(cursor, rows));
  }

  /** Each record by its first field, with its other fields. */
  private static synchronized void collect(ICursor cursor, Map<String, List<Object>> rows) {
    // collect is synchronized, so acceptor calls on pool threads write to the TreeMap one at a
    // time.
    while (cursor.next()) {
      // For QUERY a record has three fields: CITY, the sum product and the currency. Paris becomes
      // the entry "Paris" mapped to [9.0, "EUR"].
      final int fields = cursor.getRecordFormat().getFieldCount();
      final Object[] values = new Object[fields - 1];
      for (int i = 1; i < fields; i++) {
        values[i - 1] = cursor.getRecord().read(i);
      }
      // A later record with the same key replaces the earlier entry.
      rows.put((String) cursor.getRecord().read(0), List.of(values));
    }
  }

  private static void assertMessage(
      Class<? extends RuntimeException> type, String message, ASqlDataVersion version, UnifiedApiQuery query, Duration timeout) {
    // The collected rows are thrown away; only the exception matters.
    final RuntimeException e = assertThrows(type, () -> runner(version, query, timeout, new TreeMap<>()).run());
    // String.valueOf turns a null message into "null", so the check fails instead of throwing, and
    // the message is shown on failure.
    assertTrue(String.valueOf(e.getMessage()).contains(message), e.getMessage());
  }
}
