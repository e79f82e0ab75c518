package com.ixdaro.database.sql.internal.query;

import com.ixdaro.database.internal.query.resolution.UnifiedApiQuery;
import com.ixdaro.database.sql.api.schema.SqlTableId;
import com.ixdaro.database.sql.internal.schema.IAggregateTableSqlGenerator;
import com.ixdaro.database.sql.internal.version.impl.ASqlDataVersion;

/**
 * Writes the SQL of the aggregate table of a query: the query computed on a version, with its
 * parameters replaced by literals, created or inserted into the table.
 *
 * @param <V> the type of the version
 * @param <Q> the type of the computed query
 */
public abstract class AAggregateTableSqlGenerator<V extends ASqlDataVersion, Q>
    implements IAggregateTableSqlGenerator {

  /** The version whose schema the queries follow. */
  protected final V version;

  private final TableManagementSqlGenerator tableManagementSqlGenerator;

  /**
   * Constructor.
   *
   * @param version the version whose schema the queries follow
   * @param tableManagementSqlGenerator writes the table statements
   */
  protected AAggregateTableSqlGenerator(V version, TableManagementSqlGenerator tableManagementSqlGenerator) {
    this.version = version;
    this.tableManagementSqlGenerator = tableManagementSqlGenerator;
  }

  /**
   * Computes the SQL of a query.
   *
   * @param apiQuery the query
   * @return the computed query, with named parameters
   */
  protected abstract Q computeQuery(UnifiedApiQuery apiQuery);

  /**
   * Writes the SQL of a computed query with each parameter replaced by its literal.
   *
   * @param computedQuery the computed query
   * @return the SQL
   */
  protected abstract String replaceParameters(Q computedQuery);

  @Override
  public String createAggregateTableSql(SqlTableId aggregateTable, UnifiedApiQuery query) {
    return tableManagementSqlGenerator.createTableAs(aggregateTable, replaceParameters(computeQuery(query)));
  }

  @Override
  public String feedAggregateTableSql(SqlTableId aggregateTable, UnifiedApiQuery query) {
    return tableManagementSqlGenerator.insertInto(aggregateTable, replaceParameters(computeQuery(query)));
  }
}
