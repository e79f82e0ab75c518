package com.ixdaro.database.sql.internal.agg.function.impl;

import com.ixdaro.database.sql.api.query.SqlPartPlaceholder;
import com.ixdaro.database.sql.internal.agg.function.ISqlAggregationFunction;
import com.ixdaro.database.sql.internal.query.ISqlDialect;
import com.ixdaro.tech.chunks.api.types.IFieldType;
import com.ixdaro.tech.chunks.api.types.StandardTypes;

import java.util.List;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/** The sum, over the rows, of the product of one or more numeric fields, as a double. */
@Getter
@RequiredArgsConstructor
public class SqlSumProductAggregationFunction implements ISqlAggregationFunction {

  /** The key of the function. */
  private final String key;

  @Override
  public List<SqlAggregateColumn> columns(
      ISqlDialect dialect, List<SqlPartPlaceholder> fields, List<IFieldType> fieldTypes) {
    if (fields.isEmpty()) {
      throw new IllegalArgumentException(key + " needs at least one field");
    }
    return List.of(new SqlAggregateColumn(dialect.sumProductFunction(fields), StandardTypes.NULLABLE_DOUBLE));
  }
}
