/*
 * Tests the BigQuery connector through the factory its plug-in registers: connect options, table
 * listing, schema discovery with type and nullability mapping, grouping of indexed columns, and
 * errors. Before any test runs, createDatasets makes two schemas and three tables in a named
 * in-memory H2 database and copies a credentials resource into a temporary directory. Each test
 * then connects with that file, and the H2 URL is also published as a system property before the
 * tables are created.
 */
package io.vallarel.directquery.bigquery.private_;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdaro.database.bigquery.internal.BigqueryDiscoverer;
import com.ixdaro.database.sql.api.schema.SqlTableId;
import com.ixdaro.database.sql.internal.schema.descriptions.ExternalTable;
import com.ixdaro.database.sql.internal.schema.descriptions.InternalFieldDescription;
import com.ixdaro.database.sql.internal.schema.descriptions.InternalTableDescription;
import com.ixdaro.database.sql.internal.schema.descriptions.VectorFieldDescription;
import com.ixdaro.tech.chunks.api.types.FieldType;
import com.ixdaro.tech.chunks.api.types.IFieldType;
import com.ixdaro.tech.chunks.api.types.StandardTypes;
import com.ixdaro.tech.core.api.exceptions.service.BadArgumentException;

import io.vallarel.directquery.bigquery.api.BigqueryPlugin;
import io.vallarel.runtime.api.directquery.impl.ExternalDatabaseApiFactoryRegistry;
import io.vallarel.runtime.internal.DataManager;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The BigQuery connector, from its plug-in, on the BigQuery stand-in of the stubs module. */
class BigqueryConnectorTest {

  /** The project of the stand-in's credentials. */
  private static final String PROJECT = "stand-in-project";

  /**
   * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the setup connection closes, so
   * later connections still see the tables.
   */
  private static final String H2_URL = "jdbc:h2:mem:bigquery-connector;DB_CLOSE_DELAY=-1";

  /**
   * A static TempDir is shared by the whole class, which the static setup and the credentials path
   * need.
   */
  @TempDir
  static Path dir;

  private static Path credentials;

  @BeforeAll
  static void createDatasets() throws Exception {
    System.setProperty("bigquery.stub.h2.url", H2_URL);
    try (Connection connection = DriverManager.getConnection(H2_URL);
        Statement statement = connection.createStatement()) {
      statement.execute("CREATE SCHEMA SALES");
      statement.execute("CREATE SCHEMA HR");
      statement.execute(
          "CREATE TABLE SALES.ORDERS(ID BIGINT NOT NULL, NAME VARCHAR NOT NULL, QTY INT, TAGS VARCHAR ARRAY)");
      statement.execute(
          "CREATE TABLE SALES.ITEMS(F BOOLEAN, D DOUBLE, N NUMERIC(10, 2), DA DATE NOT NULL, DT TIMESTAMP,"
              + " T TIME, TS TIMESTAMP WITH TIME ZONE, B VARBINARY NOT NULL, L BIGINT ARRAY,"
              + " DS DOUBLE ARRAY, FS BOOLEAN ARRAY, J JSON)");
      statement.execute("CREATE TABLE HR.STAFF(NAME VARCHAR, PRICE_0 DOUBLE, PRICE_1 DOUBLE)");
    }
    credentials = dir.resolve("bigquery-credentials.json");
    // The resource is copied to a file because connecting takes a path.
    try (InputStream in = BigqueryConnectorTest.class.getResourceAsStream("/bigquery-credentials.json")) {
      Files.copy(in, credentials);
    }
  }

  /** Connects through the BIGQUERY factory that the plug-in registers. */
  private static BigqueryDatabaseApi connect(String credentialsPath, Map<String, String> options) {
    // init runs before the factory lookup so that the BIGQUERY key is registered.
    BigqueryPlugin.init();
    final BigqueryDatabaseApi api =
        (BigqueryDatabaseApi)
            ExternalDatabaseApiFactoryRegistry.getApiFactory(BigqueryDatabaseApi.BIGQUERY_KEY)
                .create(new DataManager());
    // Options are checked by name when connecting; an unknown key throws, as the last test shows.
    api.connectToDatabase(credentialsPath, null, options);
    return api;
  }

  /**
   * Builds an expected description whose local and external names are equal, as discovery gives
   * for plain columns.
   */
  private static InternalFieldDescription field(String name, IFieldType type, boolean nullable) {
    return InternalFieldDescription.builder()
        .localName(name)
        .externalFieldName(name)
        .type(type)
        .isExternalFieldNullable(nullable)
        .build();
  }

  @Test
  void connectsWithCachingUnlessTurnedOff() {
    // Caching is on by default, and USE_CACHE set to false turns it off.
    assertTrue(connect(credentials.toString(), Map.of()).getCache());
    assertFalse(connect(credentials.toString(), Map.of("USE_CACHE", "false")).getCache());
  }

  @Test
  void listsTablesByProjectThenDataset() {
    final BigqueryManager manager = connect(credentials.toString(), Map.of()).getManager();

    // Tables are grouped by project, then dataset; ITEMS comes before ORDERS although ORDERS was
    // created first.
    assertEquals(
        Map.of(PROJECT, Map.of("HR", List.of("STAFF"), "SALES", List.of("ITEMS", "ORDERS"))),
        manager.listTables());
    // The discoverer gives the same tables as SqlTableId values, keyed by dataset alone.
    assertEquals(
        Map.of(
            "HR", List.of(new SqlTableId(PROJECT, "HR", "STAFF")),
            "SALES", List.of(new SqlTableId(PROJECT, "SALES", "ITEMS"), new SqlTableId(PROJECT, "SALES", "ORDERS"))),
        BigqueryDiscoverer.listTables(manager.config()));
  }

  @Test
  void discoversATableInTheClientsProject() {
    final InternalTableDescription table =
        connect(credentials.toString(), Map.of()).getManager().discover(new SqlTableId("", "SALES", "ORDERS"));

    assertEquals("ORDERS", table.getLocalName());
    assertEquals(ExternalTable.fromTableId(new SqlTableId(PROJECT, "SALES", "ORDERS")), table.getExternalTable());
    // NOT NULL columns map to non-nullable types, the nullable INT becomes NULLABLE_LONG, and the
    // VARCHAR ARRAY becomes a non-nullable STRING_ARRAY.
    assertEquals(
        List.of(
            field("ID", StandardTypes.LONG, false),
            field("NAME", StandardTypes.STRING, false),
            field("QTY", StandardTypes.NULLABLE_LONG, true),
            field("TAGS", StandardTypes.STRING_ARRAY, false)),
        table.getFields());
  }

  @Test
  void mapsEachColumnTypeAndMode() {
    final InternalTableDescription table =
        connect(credentials.toString(), Map.of()).getManager().discover(new SqlTableId(PROJECT, "SALES", "ITEMS"));

    // BYTES stays nullable under NOT NULL; REPEATED columns hold no nulls; JSON falls back to Object.
    assertEquals(
        List.of(
            field("F", StandardTypes.NULLABLE_BOOLEAN, true),
            field("D", StandardTypes.NULLABLE_DOUBLE, true),
            field("N", StandardTypes.NULLABLE_DOUBLE, true),
            field("DA", StandardTypes.LOCAL_DATE, false),
            field("DT", StandardTypes.NULLABLE_LOCAL_DATE_TIME, true),
            field("T", StandardTypes.NULLABLE_LOCAL_TIME, true),
            field("TS", StandardTypes.NULLABLE_TIMESTAMP, true),
            field("B", FieldType.builder().dataClass(byte[].class).nullable(true).build(), false),
            field("L", StandardTypes.LONG_ARRAY, false),
            field("DS", StandardTypes.DOUBLE_ARRAY, false),
            field("FS", StandardTypes.OBJECT_ARRAY, false),
            field("J", StandardTypes.OBJECT, true)),
        table.getFields());
  }

  @Test
  void gathersIndexedColumnsIntoAnArrayWhenAsked() {
    // The delimiter _ groups PRICE_0 and PRICE_1 into one PRICE field, while NAME, which has no
    // index suffix, stays plain.
    final InternalTableDescription table =
        connect(credentials.toString(), Map.of("AUTO_VECTORIZATION_DELIMITER", "_"))
            .getManager()
            .discover(new SqlTableId(PROJECT, "HR", "STAFF"));

    assertEquals(field("NAME", StandardTypes.NULLABLE_STRING, true), table.getFields().get(0));
    final VectorFieldDescription price = (VectorFieldDescription) table.getFields().get(1);
    assertEquals("PRICE", price.getLocalName());
    assertEquals(List.of("PRICE_0", "PRICE_1"), price.getExternalFieldNames());
    assertTrue(price.getType().isArray());
    // Two fields remain, because the grouped columns count as one.
    assertEquals(2, table.getFields().size());
  }

  @Test
  void refusesUnknownOptionsUnreadableCredentialsAndUnknownTables() {
    // CACHE is not a known option, and the message names the key.
    final IllegalArgumentException option =
        assertThrows(IllegalArgumentException.class, () -> connect(credentials.toString(), Map.of("CACHE", "true")));
    assertTrue(option.getMessage().contains("CACHE"));

    final String missing = dir.resolve("missing.json").toString();
    // A missing credentials file gives a BadArgumentException whose message names the path.
    final BadArgumentException unreadable =
        assertThrows(BadArgumentException.class, () -> connect(missing, Map.of()));
    assertTrue(unreadable.getMessage().contains(missing));

    final BigqueryManager manager = connect(credentials.toString(), Map.of()).getManager();
    // Discovering a table that is not in the dataset throws IllegalArgumentException saying it
    // does not exist.
    final IllegalArgumentException table =
        assertThrows(IllegalArgumentException.class, () -> manager.discover(new SqlTableId(PROJECT, "SALES", "NONE")));
    assertTrue(table.getMessage().contains("does not exist"));
  }
}
