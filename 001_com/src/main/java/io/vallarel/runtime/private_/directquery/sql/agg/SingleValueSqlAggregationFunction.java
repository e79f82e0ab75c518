/*
 * Aggregates a field to its one value per group: columns asks the dialect for two SQL columns, the
 * field's single value and its count of distinct values, and aggregate returns the first once the
 * second shows the group holds no more than one value.
 */
package io.vallarel.runtime.private_.directquery.sql.agg;

import com.ixdaro.database.sql.api.query.SqlPartPlaceholder;
import com.ixdaro.database.sql.internal.agg.function.ISqlAggregationFunction;
import com.ixdaro.database.sql.internal.query.ISqlDialect;
import com.ixdaro.tech.chunks.api.types.IFieldType;
import com.ixdaro.tech.chunks.api.types.StandardTypes;

import java.util.List;

/**
 * The single value of a field over the rows of a group; refused when the group holds differing
 * values.
 */
public class SingleValueSqlAggregationFunction implements ISqlAggregationFunction {

  /** The key of the function. */
  private static final String KEY = "SINGLE_VALUE";

  @Override
  public String getKey() {
    return KEY;
  }

  @Override
  public List<SqlAggregateColumn> columns(
      ISqlDialect dialect, List<SqlPartPlaceholder> fields, List<IFieldType> fieldTypes) {
    // Only one field is accepted, because both SQL columns are built from fields.get(0).
    if (fields.size() != 1) {
      throw new IllegalArgumentException(KEY + " takes one field, not " + fields.size());
    }
    // The order is what aggregate relies on: index 0 is the value, typed as the field, and index 1
    // is the distinct count, typed LONG.
    return List.of(
        new SqlAggregateColumn(dialect.singleValueFunction(fields.get(0)), fieldTypes.get(0)),
        new SqlAggregateColumn(dialect.countDistinctValuesFunction(fields.get(0)), StandardTypes.LONG));
  }

  @Override
  public Object aggregate(List<Object> columnValues) {
    // Any count up to 1 passes: a group holding 1.5 twice counts 1 and gives 1.5, while 1.5 and
    // 4.0 count 2 and throw.
    if (((Number) columnValues.get(1)).longValue() > 1) {
      throw new IllegalStateException(
          "The field of " + KEY + " holds " + columnValues.get(1) + " differing values in a group");
    }
    return columnValues.get(0);
  }
}
