package com.ixdaro.database.sql.api.query;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * A fragment of SQL: plain text, or a {@link SqlPartPlaceholder} that the query generator fills
 * with the SQL of a column or an expression.
 */
public interface ISqlPart {

  /**
   * Writes this fragment.
   *
   * @param placeholderValues gives the SQL of each placeholder
   * @return the SQL
   */
  String toSql(Function<SqlPartPlaceholder, String> placeholderValues);

  /**
   * A fragment of plain text.
   *
   * @param sql the text
   * @return the fragment
   */
  static ISqlPart text(String sql) {
    return placeholderValues -> sql;
  }

  /**
   * Writes fragments one after the other.
   *
   * @param parts the fragments
   * @param placeholderValues gives the SQL of each placeholder
   * @return the SQL
   */
  static String toSql(List<ISqlPart> parts, Function<SqlPartPlaceholder, String> placeholderValues) {
    return parts.stream().map(part -> part.toSql(placeholderValues)).collect(Collectors.joining());
  }
}
