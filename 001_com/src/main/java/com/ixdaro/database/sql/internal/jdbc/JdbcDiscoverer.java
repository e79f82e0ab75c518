package com.ixdaro.database.sql.internal.jdbc;

import com.ixdaro.database.api.settings.DiscovererSettings;
import com.ixdaro.database.sql.api.ICustomJdbcTypeMatcher.JdbcColumn;
import com.ixdaro.database.sql.api.schema.SqlTableId;
import com.ixdaro.database.sql.internal.jdbc.connection.IJdbcConfiguration;
import com.ixdaro.database.sql.internal.jdbc.query.IJdbcFlavor;
import com.ixdaro.database.sql.internal.schema.descriptions.AInternalFieldDescription;
import com.ixdaro.database.sql.internal.schema.descriptions.DescriptionVectorizer;
import com.ixdaro.database.sql.internal.schema.descriptions.ExternalTable;
import com.ixdaro.database.sql.internal.schema.descriptions.InternalFieldDescription;
import com.ixdaro.database.sql.internal.schema.descriptions.InternalTableDescription;
import com.ixdaro.tech.core.api.exceptions.IxdaRoRuntimeException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.JDBCType;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;

/** Discovers the tables of a JDBC database through its metadata. */
@RequiredArgsConstructor
public class JdbcDiscoverer implements IInternalDiscoverer {

  /** The table types that are listed. */
  private static final String[] TABLE_TYPES = {"TABLE", "BASE TABLE", "VIEW"};

  /** The standard schema describing the database itself, whose tables are not listed. */
  private static final String INFORMATION_SCHEMA = "INFORMATION_SCHEMA";

  /** SQL Server's vendor type code of {@code datetimeoffset} ({@code microsoft.sql.Types.DATETIMEOFFSET}). */
  private static final int SQL_SERVER_DATETIMEOFFSET = -155;

  private final IJdbcConfiguration configuration;

  private final DiscovererSettings discovererSettings;

  /**
   * Lists the tables and views of the database.
   *
   * @param configuration the configuration of the database
   * @return the tables by schema name
   */
  public static Map<String, List<SqlTableId>> listTables(IJdbcConfiguration configuration) {
    final Map<String, List<SqlTableId>> tables = new LinkedHashMap<>();
    try (Connection connection = configuration.openConnection();
        ResultSet rs = connection.getMetaData().getTables(null, null, "%", TABLE_TYPES)) {
      while (rs.next()) {
        final SqlTableId id =
            new SqlTableId(rs.getString("TABLE_CAT"), rs.getString("TABLE_SCHEM"), rs.getString("TABLE_NAME"));
        if (!INFORMATION_SCHEMA.equalsIgnoreCase(id.getSchemaName())) {
          tables.computeIfAbsent(id.getSchemaName(), k -> new ArrayList<>()).add(id);
        }
      }
    } catch (SQLException e) {
      throw new IxdaRoRuntimeException("Cannot list the tables of the JDBC database", e);
    }
    return tables;
  }

  @Override
  public InternalTableDescription fromTableId(SqlTableId tableId) {
    final List<AInternalFieldDescription> fields = new ArrayList<>();
    final IJdbcFlavor flavor = configuration.getSqlFlavor();
    try (Connection connection = configuration.openConnection();
        ResultSet rs =
            connection
                .getMetaData()
                .getColumns(tableId.getCatalogName(), tableId.getSchemaName(), tableId.getTableName(), null)) {
      // Columns come ordered by position within a table.
      while (rs.next()) {
        // The names are patterns ("_" and "%" match any character), so other tables may match.
        if (!tableId.getTableName().equals(rs.getString("TABLE_NAME"))
            || (tableId.getSchemaName() != null && !tableId.getSchemaName().equals(rs.getString("TABLE_SCHEM")))) {
          continue;
        }
        final boolean nullable = rs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls;
        final String name = rs.getString("COLUMN_NAME");
        fields.add(
            InternalFieldDescription.builder()
                .localName(name)
                .externalFieldName(name)
                .isExternalFieldNullable(nullable)
                .type(flavor.matchType(new JdbcColumn(toJdbcType(rs.getInt("DATA_TYPE")), rs.getString("TYPE_NAME"), nullable)))
                .build());
      }
    } catch (SQLException e) {
      throw new IxdaRoRuntimeException("Cannot discover the table " + tableId, e);
    }
    if (fields.isEmpty()) {
      throw new IllegalArgumentException("Table " + tableId + " does not exist.");
    }
    DescriptionVectorizer.autoVectorizeFieldsIfEnabled(fields, discovererSettings);
    return InternalTableDescription.builder()
        .localName(tableId.getTableName())
        .externalTable(ExternalTable.fromTableId(tableId))
        .fields(fields)
        .build();
  }

  /**
   * @param type a type code of {@link java.sql.Types}
   * @return its JDBC type: {@link JDBCType#TIMESTAMP_WITH_TIMEZONE} for SQL Server's {@code datetimeoffset},
   *     {@link JDBCType#OTHER} for another vendor type that JDBC does not name
   */
  public static JDBCType toJdbcType(int type) {
    if (type == SQL_SERVER_DATETIMEOFFSET) {
      return JDBCType.TIMESTAMP_WITH_TIMEZONE;
    }
    try {
      return JDBCType.valueOf(type);
    } catch (IllegalArgumentException e) {
      return JDBCType.OTHER;
    }
  }
}
