/*
 * Tests a generic JDBC dialect that wraps a default SqlDialect. One test checks the text it writes
 * for literals and quoted names. The other builds its single-value and product aggregates over a
 * placeholder, renders the placeholder as column X, and runs the resulting SQL per group on an
 * in-memory H2 database.
 */
package com.ixdaro.database.jdbc.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixdaro.database.jdbc.internal.GenericJdbcSqlDialect;
import com.ixdaro.database.sql.api.query.ISqlPart;
import com.ixdaro.database.sql.api.query.SqlPartPlaceholder;
import com.ixdaro.database.sql.api.query.TypeNotSupportedBySqlDialectException;
import com.ixdaro.database.sql.api.schema.SqlTableId;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class SqlDialectTest {

  /**
   * The anonymous subclass overrides nothing, so every result here comes from SqlDialect's default
   * methods.
   */
  private final GenericJdbcSqlDialect dialect = new GenericJdbcSqlDialect(new SqlDialect() {});

  @Test
  void literalsAndIdentifiers() {
    // A single quote inside a string literal is doubled.
    assertEquals("'it''s'", dialect.serializeLiteral("it's"));
    // Each list element is serialized in turn inside ARRAY[...], and null becomes NULL.
    assertEquals("ARRAY[1, 2.5, TRUE, NULL]",
        dialect.serializeLiteral(Arrays.asList(1, 2.5, true, null)));
    assertEquals("TIMESTAMP '2024-01-31 10:00:00'",
        dialect.serializeLiteral(LocalDateTime.of(2024, 1, 31, 10, 0)));
    // An Instant is written at offset +00:00.
    assertEquals("TIMESTAMP WITH TIME ZONE '2024-01-31 10:00:00+00:00'",
        dialect.serializeLiteral(Instant.parse("2024-01-31T10:00:00Z")));
    assertThrows(TypeNotSupportedBySqlDialectException.class,
        () -> dialect.serializeLiteral(new Object()));
    // Each name part is quoted on its own, with an inner double quote doubled, and the parts are
    // joined by a dot.
    assertEquals("\"a\"\"b\".\"c\"", dialect.quoteIdentifier("a\"b", "c"));
    // The null first part of the table id is left out, so only schema and table appear.
    assertEquals("\"S\".\"T\"", dialect.fullyQualifiedTableName(new SqlTableId(null, "S", "T")));
  }

  @Test
  void singleValueAndProductRunOnH2() throws Exception {
    final SqlPartPlaceholder x = new SqlPartPlaceholder();
    // The lambda renders the placeholder as column X, so both aggregates work on X within each
    // group G.
    final String select = "SELECT " + ISqlPart.toSql(dialect.singleValueFunction(x), p -> "X")
        + ", " + ISqlPart.toSql(dialect.productFunction(x), p -> "X")
        + " FROM T GROUP BY G ORDER BY G";
    try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:dialect");
        Statement statement = connection.createStatement()) {
      statement.execute("CREATE TABLE T (G INT, X DOUBLE PRECISION)");
      // Group 1 holds 2, 2 and null, group 2 holds -2 and 3, and group 3 holds 0 and -5.
      statement.execute(dialect.insertMultipleRowsInto(new SqlTableId(null, null, "T"), List.of(
          List.of(1, 2.0), List.of(1, 2.0), Arrays.asList(1, null),
          List.of(2, -2.0), List.of(2, 3.0), List.of(3, 0.0), List.of(3, -5.0))));
      final ResultSet result = statement.executeQuery(select);
      result.next();
      // In group 1 the null is skipped and both other values are 2, so the single value is 2.0 and
      // the product is 2*2 = 4.
      assertEquals(2.0, result.getDouble(1));
      assertEquals(4.0, result.getDouble(2), 1e-9);
      result.next();
      // In group 2 the values differ, so the single value is null, and the product -2*3 = -6 keeps
      // its sign.
      assertNull(result.getObject(1));
      assertEquals(-6.0, result.getDouble(2), 1e-9);
      result.next();
      // In group 3 a zero among the values makes the product 0.0.
      assertEquals(0.0, result.getDouble(2));
    }
  }
}
