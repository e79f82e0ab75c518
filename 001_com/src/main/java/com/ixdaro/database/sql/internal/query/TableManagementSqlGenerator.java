package com.ixdaro.database.sql.internal.query;

import com.ixdaro.database.sql.api.schema.SqlTableId;

import lombok.RequiredArgsConstructor;

/** Writes the SQL that manages tables, in a dialect. */
@RequiredArgsConstructor
public class TableManagementSqlGenerator {

  private final ISqlDialect dialect;

  /**
   * Writes {@code CREATE TABLE table AS select}.
   *
   * @param table the table to create
   * @param selectSql the query giving its rows
   * @return the SQL
   */
  public String createTableAs(SqlTableId table, String selectSql) {
    return "CREATE TABLE " + dialect.fullyQualifiedTableName(table) + " AS " + selectSql;
  }

  /**
   * Writes {@code INSERT INTO table select}.
   *
   * @param table the table to feed
   * @param selectSql the query giving the rows
   * @return the SQL
   */
  public String insertInto(SqlTableId table, String selectSql) {
    return "INSERT INTO " + dialect.fullyQualifiedTableName(table) + " " + selectSql;
  }
}
