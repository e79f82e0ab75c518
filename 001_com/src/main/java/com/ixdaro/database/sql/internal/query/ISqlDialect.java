package com.ixdaro.database.sql.internal.query;

import com.ixdaro.database.sql.api.query.ISqlPart;
import com.ixdaro.database.sql.api.query.SqlPartPlaceholder;
import com.ixdaro.database.sql.api.schema.SqlTableId;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The SQL of an external database, as the query generators write it. Each member has a
 * standard-SQL default, so that a dialect overrides only what its database does differently.
 */
public interface ISqlDialect {

  /** @return the keyword starting a selection */
  default String selectKeyword() {
    return "SELECT";
  }

  /** @return the keyword before the tables */
  default String fromKeyword() {
    return "FROM";
  }

  /** @return the keyword before the conditions */
  default String whereKeyword() {
    return "WHERE";
  }

  /** @return the keyword before the grouped columns */
  default String groupByKeyword() {
    return "GROUP BY";
  }

  /** @return the keyword joining two conditions */
  default String andKeyword() {
    return "AND";
  }

  /** @return the separator of the columns and arguments of a list */
  default String argumentSeparator() {
    return ", ";
  }

  /** @return the equality operator */
  default String equalOperator() {
    return "=";
  }

  /** @return what precedes the name of a named parameter, e.g. {@code :} in {@code :p1} */
  default String namedParameterPrefix() {
    return ":";
  }

  /**
   * Quotes an identifier.
   *
   * @param identifier the identifier
   * @return the quoted identifier
   */
  default String quoteIdentifier(String identifier) {
    return '"' + identifier.replace("\"", "\"\"") + '"';
  }

  /**
   * Writes the fully qualified name of a table; the catalog and schema are left out when null.
   *
   * @param sqlTableId the table
   * @return its name
   */
  default String fullyQualifiedTableName(SqlTableId sqlTableId) {
    return Stream.of(sqlTableId.getCatalogName(), sqlTableId.getSchemaName(), sqlTableId.getTableName())
        .filter(Objects::nonNull)
        .map(this::quoteIdentifier)
        .collect(Collectors.joining("."));
  }

  /**
   * The sum of the products of columns: {@code SUM(a * b)}.
   *
   * @param columns the columns
   * @return the SQL
   */
  default List<ISqlPart> sumProductFunction(List<SqlPartPlaceholder> columns) {
    final List<ISqlPart> parts = new ArrayList<>();
    parts.add(ISqlPart.text("SUM("));
    for (int i = 0; i < columns.size(); i++) {
      if (i > 0) {
        parts.add(ISqlPart.text(" * "));
      }
      parts.add(columns.get(i));
    }
    parts.add(ISqlPart.text(")"));
    return parts;
  }

  /**
   * The value of a column when all its non-null values are equal, else null.
   *
   * @param column the column
   * @return the SQL
   */
  default List<ISqlPart> singleValueFunction(SqlPartPlaceholder column) {
    return List.of(
        ISqlPart.text("CASE WHEN MIN("), column, ISqlPart.text(") = MAX("), column,
        ISqlPart.text(") THEN MIN("), column, ISqlPart.text(") END"));
  }

  /**
   * The count of the distinct non-null values of a column: {@code COUNT(DISTINCT a)}.
   *
   * @param column the column
   * @return the SQL
   */
  default List<ISqlPart> countDistinctValuesFunction(SqlPartPlaceholder column) {
    return List.of(ISqlPart.text("COUNT(DISTINCT "), column, ISqlPart.text(")"));
  }
}
