/*
 * Tests how GenericJdbcDatabaseApi connects to an H2 database that has a user and password. It
 * checks listing and discovering tables, and the field types found. It checks the configuration's
 * connection holder, and a temporary manager that groups delimited columns into vector fields. It
 * also checks which options and connectors are refused. The tables are created once over a
 * connection that stays open for the whole class.
 */
package io.vallarel.directquery.jdbc.private_;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdaro.database.jdbc.internal.GenericJdbcConfiguration;
import com.ixdaro.database.sql.api.schema.SqlTableId;
import com.ixdaro.database.sql.internal.jdbc.connection.IJdbcConnectionHolder;
import com.ixdaro.database.sql.internal.schema.descriptions.InternalFieldDescription;
import com.ixdaro.database.sql.internal.schema.descriptions.InternalTableDescription;
import com.ixdaro.database.sql.internal.schema.descriptions.VectorFieldDescription;
import com.ixdaro.tech.chunks.api.types.IFieldType;
import com.ixdaro.tech.chunks.api.types.StandardTypes;

import io.vallarel.runtime.internal.DataManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Connection, listing and discovery through the generic JDBC connector, on H2. */
class GenericJdbcConnectionTest {

  /**
   * DB_CLOSE_DELAY=-1 keeps the in-memory database after its last connection closes, so tables
   * created here remain for the api's own connections.
   */
  private static final String URL = "jdbc:h2:mem:connection;DB_CLOSE_DELAY=-1";
  /**
   * A connection that gives CONNECTOR_KEY without PASSWORD_PROPERTY_NAME is refused in
   * refusedConnections.
   */
  private static final Map<String, String> OPTIONS =
      Map.of("CONNECTOR_KEY", "H2", "PASSWORD_PROPERTY_NAME", "password");

  private static Connection keepAlive;

  @BeforeAll
  static void createTables() throws Exception {
    // The first connection sets the credentials sa and secret, which later connections must give.
    keepAlive = DriverManager.getConnection(URL, "sa", "secret");
    try (Statement st = keepAlive.createStatement()) {
      st.execute("CREATE TABLE SHOPS (ID INT NOT NULL, NAME VARCHAR(20), OPENED DATE)");
      // S_0, S_1 and S_2 share the prefix S before the delimiter, so a manager given the delimiter
      // "_" joins them into one vector field.
      st.execute("CREATE TABLE SCORES (ID BIGINT NOT NULL, S_0 DOUBLE, S_1 DOUBLE, S_2 DOUBLE)");
    }
  }

  @AfterAll
  static void close() throws Exception {
    keepAlive.close();
  }

  @Test
  void connectListAndDiscover() {
    final GenericJdbcDatabaseApi api = new GenericJdbcDatabaseApi(new DataManager());
    // The user goes in the URL and the password is passed on its own.
    api.connectToDatabase(URL + ";USER=sa", "secret", OPTIONS);
    final GenericJdbcManager manager = api.getManager();

    // The listing maps catalog to schema to table names. sorted() orders the names so that listing
    // order does not matter. The catalog CONNECTION is the H2 database name from the URL.
    assertEquals(Map.of("CONNECTION", Map.of("PUBLIC", List.of("SCORES", "SHOPS"))), sorted(manager.listTables()));
    final InternalTableDescription shops = manager.discover(new SqlTableId(null, "PUBLIC", "SHOPS"));
    assertEquals("SHOPS", shops.getLocalName());
    // NOT NULL makes ID non-nullable, and INT is read as LONG. VARCHAR and DATE are nullable,
    // giving the nullable string and nullable local date types.
    assertEquals(
        List.of(
            field("ID", false, StandardTypes.LONG),
            field("NAME", true, StandardTypes.NULLABLE_STRING),
            field("OPENED", true, StandardTypes.NULLABLE_LOCAL_DATE)),
        shops.getFields());
    // The external table keeps the id as it was asked for, with a null catalog.
    assertEquals(new SqlTableId(null, "PUBLIC", "SHOPS"), shops.getExternalTable().tableId());

    final GenericJdbcConfiguration config = manager.config();
    assertTrue(config.getConnectionString().startsWith("jdbc:h2:mem:connection"));
    final IJdbcConnectionHolder holder = config.getConnectionHolder();
    // The holder hands out the same connection on repeated calls.
    assertSame(holder.getConnection(), holder.getConnection());
    holder.close();
    assertEquals(Boolean.FALSE, api.getCache());
    manager.stop();
  }

  @Test
  void temporaryManagerListsAndVectorizes() {
    final GenericJdbcManager manager =
        new GenericJdbcDatabaseApi(new DataManager())
            .createTemporaryDatabaseManager(
                URL + ";USER=sa", "secret", Map.of("CONNECTOR_KEY", "H2", "PASSWORD_PROPERTY_NAME", "password",
                    "AUTO_VECTORIZATION_DELIMITER", "_"));
    // The temporary manager can list tables: SCORES and SHOPS.
    assertEquals(2, manager.listTables().get("CONNECTION").get("PUBLIC").size());
    final var fields = manager.discover(new SqlTableId(null, "PUBLIC", "SCORES")).getFields();
    // ID plus a single vector field made from the three S_ columns.
    assertEquals(2, fields.size());
    final VectorFieldDescription scores = (VectorFieldDescription) fields.get(1);
    assertEquals("S", scores.getLocalName());
    assertEquals(List.of("S_0", "S_1", "S_2"), scores.getExternalFieldNames());
    assertEquals(StandardTypes.DOUBLE_ARRAY, scores.getType());
    // A temporary manager has no database, so getDatabase throws.
    assertThrows(IllegalStateException.class, manager::getDatabase);
  }

  @Test
  void refusedConnections() {
    final GenericJdbcDatabaseApi api = new GenericJdbcDatabaseApi(new DataManager());
    // An unknown option key is refused, with a message naming it.
    assertTrue(
        assertThrows(IllegalArgumentException.class, () -> api.connectToDatabase(URL, null, Map.of("COLOR", "red")))
            .getMessage().contains("COLOR"));
    assertTrue(
        assertThrows(RuntimeException.class, () -> api.connectToDatabase(URL, null, Map.of("CONNECTOR_KEY", "H2")))
            .getMessage().contains("PASSWORD_PROPERTY_NAME"));
    // An unknown connector key is refused, with a message listing the connectors found; here that
    // is only H2.
    assertTrue(
        assertThrows(
                RuntimeException.class,
                () -> api.connectToDatabase(URL, null, Map.of("CONNECTOR_KEY", "DB2", "PASSWORD_PROPERTY_NAME", "p")))
            .getMessage().endsWith("Connectors found are [H2]"));
    // After these refusals the same api can still connect.
    api.connectToDatabase(URL + ";USER=sa", "secret", OPTIONS);
    // SHOP_ is missing, though as a JDBC name pattern it matches SHOPS.
    assertThrows(
        IllegalArgumentException.class,
        () -> api.getManager().discover(new SqlTableId(null, "PUBLIC", "SHOP_")));
  }

  /**
   * Builds an expected description whose local and external names are the same.
   */
  private static InternalFieldDescription field(String name, boolean nullable, IFieldType type) {
    return InternalFieldDescription.builder()
        .localName(name)
        .externalFieldName(name)
        .isExternalFieldNullable(nullable)
        .type(type)
        .build();
  }

  private static Map<String, Map<String, List<String>>> sorted(Map<String, Map<String, List<String>>> tables) {
    // replaceAll swaps each schema's list for a sorted copy. It changes the given map in place, so
    // the inner maps must accept replaceAll.
    tables.values().forEach(schemas -> schemas.replaceAll((schema, names) -> names.stream().sorted().toList()));
    return tables;
  }
}
