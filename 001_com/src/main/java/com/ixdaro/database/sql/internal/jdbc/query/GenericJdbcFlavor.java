package com.ixdaro.database.sql.internal.jdbc.query;

import com.ixdaro.database.sql.api.ICustomJdbcTypeMatcher;
import com.ixdaro.database.sql.api.ICustomJdbcTypeMatcher.JdbcColumn;
import com.ixdaro.database.sql.internal.agg.function.ISqlAggregationFunction;
import com.ixdaro.database.sql.internal.jdbc.BaseResultSetReaderFactory;
import com.ixdaro.database.sql.internal.query.ISqlDialect;
import com.ixdaro.database.sql.internal.reagg.ISqlReAggregationFunction;
import com.ixdaro.tech.chunks.api.types.FieldType;
import com.ixdaro.tech.chunks.api.types.IFieldType;
import com.ixdaro.tech.chunks.api.types.StandardTypes;
import com.ixdaro.tech.core.api.util.Pair;

import java.sql.JDBCType;
import java.time.ZonedDateTime;
import java.util.Map;

/** {@link IJdbcFlavor} matching the standard JDBC types, after an optional custom matcher. */
public class GenericJdbcFlavor implements IJdbcFlavor {

  private final Map<String, ISqlAggregationFunction> aggregationFunctionMap;
  private final ISqlDialect sqlDialect;
  private final ICustomJdbcTypeMatcher customMatcher;

  /**
   * Constructor with the default matching alone.
   *
   * @param aggregationFunctionMap the aggregation functions by key
   * @param reAggregationFunctionMap the re-aggregation functions by key, unused by the queries
   * @param sqlDialect the dialect
   */
  public GenericJdbcFlavor(
      Map<String, ISqlAggregationFunction> aggregationFunctionMap,
      Map<String, ISqlReAggregationFunction> reAggregationFunctionMap,
      ISqlDialect sqlDialect) {
    this(aggregationFunctionMap, reAggregationFunctionMap, sqlDialect, column -> null);
  }

  /**
   * Constructor.
   *
   * @param aggregationFunctionMap the aggregation functions by key
   * @param reAggregationFunctionMap the re-aggregation functions by key, unused by the queries
   * @param sqlDialect the dialect
   * @param customMatcher the matcher tried before the default matching
   */
  public GenericJdbcFlavor(
      Map<String, ISqlAggregationFunction> aggregationFunctionMap,
      Map<String, ISqlReAggregationFunction> reAggregationFunctionMap,
      ISqlDialect sqlDialect,
      ICustomJdbcTypeMatcher customMatcher) {
    this.aggregationFunctionMap = aggregationFunctionMap;
    this.sqlDialect = sqlDialect;
    this.customMatcher = customMatcher;
  }

  @Override
  public ISqlDialect sqlDialect() {
    return sqlDialect;
  }

  @Override
  public Map<String, ISqlAggregationFunction> aggregationFunctions() {
    return aggregationFunctionMap;
  }

  @Override
  public IFieldType matchType(JdbcColumn column) {
    final IFieldType custom = customMatcher.match(column);
    if (custom != null) {
      return custom;
    }
    final boolean nullable = column.isNullable();
    return switch (column.jdbcType()) {
      case CHAR, VARCHAR, LONGVARCHAR, NCHAR, NVARCHAR, LONGNVARCHAR, CLOB, NCLOB ->
          nullable ? StandardTypes.NULLABLE_STRING : StandardTypes.STRING;
      case TINYINT, SMALLINT, INTEGER, BIGINT ->
          nullable ? StandardTypes.NULLABLE_LONG : StandardTypes.LONG;
      case REAL, FLOAT, DOUBLE, DECIMAL, NUMERIC ->
          nullable ? StandardTypes.NULLABLE_DOUBLE : StandardTypes.DOUBLE;
      case BIT, BOOLEAN -> nullable ? StandardTypes.NULLABLE_BOOLEAN : StandardTypes.BOOLEAN;
      case DATE -> nullable ? StandardTypes.NULLABLE_LOCAL_DATE : StandardTypes.LOCAL_DATE;
      case TIME -> nullable ? StandardTypes.NULLABLE_LOCAL_TIME : StandardTypes.LOCAL_TIME;
      case TIMESTAMP -> nullable ? StandardTypes.NULLABLE_LOCAL_DATE_TIME : StandardTypes.LOCAL_DATE_TIME;
      case TIMESTAMP_WITH_TIMEZONE ->
          FieldType.builder().dataClass(ZonedDateTime.class).nullable(nullable).build();
      case ARRAY -> StandardTypes.OBJECT_ARRAY;
      default -> StandardTypes.OBJECT;
    };
  }

  @Override
  public Map<Pair<JDBCType, Class<?>>, BaseResultSetReaderFactory> customReaderMapping() {
    return Map.of();
  }
}
