package com.ixdaro.database.sql.internal.schema;

import com.ixdaro.database.internal.query.resolution.UnifiedApiQuery;
import com.ixdaro.database.sql.api.schema.SqlTableId;

/** Writes the SQL that creates and feeds the aggregate table of a query. */
public interface IAggregateTableSqlGenerator {

  /**
   * Writes the SQL creating a table that holds the result of a query.
   *
   * @param aggregateTable the table to create
   * @param query the query
   * @return the SQL, with the values of the query as literals
   */
  String createAggregateTableSql(SqlTableId aggregateTable, UnifiedApiQuery query);

  /**
   * Writes the SQL adding the result of a query to an existing table.
   *
   * @param aggregateTable the table to feed
   * @param query the query
   * @return the SQL, with the values of the query as literals
   */
  String feedAggregateTableSql(SqlTableId aggregateTable, UnifiedApiQuery query);
}
