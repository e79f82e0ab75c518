/*
 * Runs the MS SQL connector against an in-memory H2 database through H2SqlServerDataSource, which
 * reports SQL Server type names and codes. Class setup creates one schema with two tables. One
 * connection, held for the whole class, keeps that database alive while each test builds and stops
 * its own API. The tests cover listing and type discovery, an aggregate over datetimeoffset
 * columns, a manager built from a URL, and the refusal of an unknown option and of an unmapped
 * timestamp type.
 */
package com.ixdaro.vallarel.directquery.mssql.private_;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdaro.database.internal.query.resolution.UnifiedApiQuery;
import com.ixdaro.database.internal.query.resolution.UnifiedApiQuery.AggregatedField;
import com.ixdaro.database.sql.api.schema.SqlTableId;
import com.ixdaro.database.sql.internal.schema.descriptions.AInternalFieldDescription;
import com.ixdaro.database.transactsql.internal.TransactSqlConfiguration;
import com.ixdaro.tech.chunks.api.types.FieldType;
import com.ixdaro.tech.chunks.api.types.StandardTypes;
import com.ixdaro.tech.records.api.ICursor;

import io.vallarel.runtime.internal.DataManager;
import io.vallarel.stubs.mssql.H2SqlServerDataSource;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The MS SQL connector on the SQL Server stand-in (H2 in MSSQLServer mode). */
class MsSqlConnectorTest {

  /**
   * DATABASE_TO_UPPER=FALSE keeps the lower-case names as created, so the lookups below find
   * "dbo", "trades" and "audit"; "sales" is the first key of listTables.
   */
  private static final String URL = "jdbc:h2:mem:sales;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE";

  /**
   * An H2 in-memory database is dropped when its last connection closes, so this connection keeps
   * the tables between the tests' own connections until dropDatabase closes it.
   */
  private static Connection keepAlive;
  private MsSqlDatabaseApi api;

  @BeforeAll
  static void createTables() throws Exception {
    keepAlive = DriverManager.getConnection(URL);
    try (Statement st = keepAlive.createStatement()) {
      st.execute("CREATE SCHEMA dbo");
      // datetime2 is declared without a precision so that H2 keeps 7 fractional digits, which the
      // data source maps back to datetime2, as it maps 3 to datetime and 0 to smalldatetime.
      st.execute(
          "CREATE TABLE dbo.trades (id INT NOT NULL, desk NVARCHAR(20), booked datetime2 NOT NULL,"
              + " settled datetime2, created datetime, updated smalldatetime NOT NULL, traded_at datetimeoffset,"
              + " confirmed datetimeoffset NOT NULL)");
      // The two fx rows are identical, so SINGLE_VALUE yields one value per field for fx; repo has
      // a null traded_at.
      st.execute(
          "INSERT INTO dbo.trades VALUES"
              + " (1, 'fx', '2024-03-01 09:30', NULL, NULL, '2024-03-01 09:30', '2024-03-01 09:30:00+01:00',"
              + " '2024-03-01 10:00:00+01:00'),"
              + " (2, 'fx', '2024-03-01 09:30', NULL, NULL, '2024-03-01 09:30', '2024-03-01 09:30:00+01:00',"
              + " '2024-03-01 10:00:00+01:00'),"
              + " (3, 'rates', '2024-03-02 10:00', NULL, NULL, '2024-03-02 10:00', '2024-03-02 10:00:00-05:00',"
              + " '2024-03-02 11:00:00-05:00'),"
              + " (4, 'repo', '2024-03-03 08:00', NULL, NULL, '2024-03-03 08:00', NULL, '2024-03-03 12:00:00+09:00')");
      // H2 names this column's type TIMESTAMP, a name SQL Server never gives.
      st.execute("CREATE TABLE dbo.audit (logged TIMESTAMP)");
    }
  }

  @AfterAll
  static void dropDatabase() throws Exception {
    keepAlive.close();
  }

  @BeforeEach
  void connect() {
    api = new MsSqlDatabaseApi(new DataManager());
    api.connectToDatabase(new H2SqlServerDataSource(URL), Map.of("EXTERNAL_DATABASE_QUERY_TIMEOUT", "30"));
  }

  @AfterEach
  void stop() {
    api.getManager().stop();
  }

  @Test
  void listAndDiscover() {
    final MsSqlManager manager = api.getManager();
    final Map<String, List<String>> schemas = manager.listTables().get("sales");
    assertEquals(Set.of("audit", "trades"), Set.copyOf(schemas.get("dbo")));

    final List<AInternalFieldDescription> fields =
        manager.discover(new SqlTableId("sales", "dbo", "trades")).getFields();
    // The types follow the column order: INT NOT NULL reads as LONG, datetime2 as a timestamp,
    // datetime and smalldatetime as local date-times, and datetimeoffset as a ZonedDateTime with
    // the column's nullability.
    assertEquals(
        List.of(
            StandardTypes.LONG,
            StandardTypes.NULLABLE_STRING,
            StandardTypes.TIMESTAMP,
            StandardTypes.NULLABLE_TIMESTAMP,
            StandardTypes.NULLABLE_LOCAL_DATE_TIME,
            StandardTypes.LOCAL_DATE_TIME,
            FieldType.builder().dataClass(ZonedDateTime.class).nullable(true).build(),
            FieldType.builder().dataClass(ZonedDateTime.class).nullable(false).build()),
        fields.stream().map(AInternalFieldDescription::getType).toList());
    // Connecting with only the query timeout option leaves the API without a cache.
    assertNull(api.getCache());
  }

  @Test
  void aggregateQueryReadsDateTimeOffsets() {
    // The table must be added to the manager before the query runner can resolve "trades".
    api.getManager().addTable(new SqlTableId("sales", "dbo", "trades"));
    final UnifiedApiQuery query =
        UnifiedApiQuery.builder()
            .table("trades")
            .groupedField("desk")
            .aggregatedField(AggregatedField.of("SINGLE_VALUE", "traded_at"))
            .aggregatedField(AggregatedField.of("SINGLE_VALUE", "confirmed"))
            .build();
    final Map<String, List<Object>> rows = new TreeMap<>();
    api.getManager().getDatabase().getVersionAccessor().getMasterHead()
        .getQueryRunner()
        .aggregateQuery(query)
        .withTimeout(Duration.ofSeconds(30))
        .withAcceptor((partition, cursor) -> collect(cursor, rows))
        .run();
    // Arrays.asList is used because List.of rejects the null traded_at of the repo row; each
    // offset comes back as stored, e.g. +09:00 for repo's confirmed.
    assertEquals(
        Map.of(
            "fx", List.of(ZonedDateTime.parse("2024-03-01T09:30+01:00"), ZonedDateTime.parse("2024-03-01T10:00+01:00")),
            "rates",
            List.of(ZonedDateTime.parse("2024-03-02T10:00-05:00"), ZonedDateTime.parse("2024-03-02T11:00-05:00")),
            "repo", Arrays.asList(null, ZonedDateTime.parse("2024-03-03T12:00+09:00"))),
        rows);
  }

  @Test
  void temporaryManagerHoldsNoDatabase() {
    // This manager holds no database, so getDatabase throws below; its options only shape its
    // configuration and discoverer settings.
    final MsSqlManager manager =
        api.createTemporaryDatabaseManager(
            "jdbc:sqlserver://localhost;databaseName=sales;user=reader",
            "secret",
            Map.of("AUTO_VECTORIZATION_DELIMITER", "_"));
    final TransactSqlConfiguration config = assertInstanceOf(TransactSqlConfiguration.class, manager.config());
    assertEquals(Set.of("SINGLE_VALUE"), config.getAggregationFunctionMap().keySet());
    assertEquals("_", manager.getDiscovererSettings().autoVectorizationDelimiter());
    assertThrows(IllegalStateException.class, manager::getDatabase);
    manager.stop();
  }

  @Test
  void refusals() {
    final IllegalArgumentException unknownOption =
        assertThrows(
            IllegalArgumentException.class,
            () -> api.connectToDatabase(new H2SqlServerDataSource(URL), Map.of("USE_CACHE", "true")));
    // The message must name the refused option, and it is also the failure text if the check
    // fails.
    assertTrue(unknownOption.getMessage().contains("USE_CACHE"), unknownOption.getMessage());

    final IllegalArgumentException unknownType =
        assertThrows(
            IllegalArgumentException.class,
            () -> api.getManager().addTable(new SqlTableId("sales", "dbo", "audit")));
    // The audit column keeps H2's name TIMESTAMP because its precision matches none that the data
    // source maps, and the connector refuses that name when the table is added.
    assertEquals("Invalid Timestamp type: TIMESTAMP", unknownType.getMessage());
  }

  /** Each record's single values by its desk. */
  private static synchronized void collect(ICursor cursor, Map<String, List<Object>> rows) {
    // Column 0 is the grouped desk, and 1 and 2 are traded_at and confirmed in the order the query
    // added them. The method is synchronized to guard the shared TreeMap if acceptor calls
    // overlap.
    while (cursor.next()) {
      rows.put((String) cursor.getRecord().read(0), Arrays.asList(cursor.getRecord().read(1), cursor.getRecord().read(2)));
    }
  }
}
