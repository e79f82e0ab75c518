package com.ixdaro.database.sql.internal.agg.function;

import com.ixdaro.database.sql.api.query.ISqlPart;
import com.ixdaro.database.sql.api.query.SqlPartPlaceholder;
import com.ixdaro.database.sql.internal.query.ISqlDialect;
import com.ixdaro.tech.chunks.api.types.IFieldType;

import java.util.List;

/** An aggregation function computed by the external database, known by its key. */
public interface ISqlAggregationFunction {

  /** @return the key of the function, as aggregated fields name it */
  String getKey();

  /**
   * Gives the selected columns that compute the aggregate of fields. The first column is the
   * aggregate; the others, if any, serve {@link #aggregate} to check it.
   *
   * @param dialect the dialect
   * @param fields a placeholder for each aggregated field, filled with its column
   * @param fieldTypes the type of each aggregated field
   * @return the columns
   * @throws IllegalArgumentException if the function does not take that many fields
   */
  List<SqlAggregateColumn> columns(ISqlDialect dialect, List<SqlPartPlaceholder> fields, List<IFieldType> fieldTypes);

  /**
   * Gives the aggregate from the values read for its columns.
   *
   * @param columnValues the values of the columns, in the order of {@link #columns}
   * @return the aggregate
   */
  default Object aggregate(List<Object> columnValues) {
    return columnValues.get(0);
  }

  /**
   * A selected column of an aggregate.
   *
   * @param sql its SQL
   * @param type the type as which it is read
   */
  record SqlAggregateColumn(List<ISqlPart> sql, IFieldType type) {}
}
