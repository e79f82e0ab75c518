package com.ixdaro.database.sql.internal.query;

import com.ixdaro.database.internal.query.resolution.UnifiedApiQuery;
import com.ixdaro.database.internal.query.resolution.UnifiedApiQuery.AggregatedField;
import com.ixdaro.database.sql.api.query.ISqlPart;
import com.ixdaro.database.sql.api.query.SqlPartPlaceholder;
import com.ixdaro.database.sql.internal.agg.function.ISqlAggregationFunction;
import com.ixdaro.database.sql.internal.agg.function.ISqlAggregationFunction.SqlAggregateColumn;
import com.ixdaro.database.sql.internal.query.ComputedQueryWithNamedParameters.ResultField;
import com.ixdaro.database.sql.internal.schema.SqlDataSchema;
import com.ixdaro.database.sql.internal.schema.descriptions.AInternalFieldDescription;
import com.ixdaro.database.sql.internal.schema.descriptions.InternalFieldDescription;
import com.ixdaro.database.sql.internal.schema.descriptions.InternalTableDescription;
import com.ixdaro.tech.chunks.api.types.IFieldType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes the SQL of an aggregate query on a schema, with a flavour's dialect and aggregation
 * functions: {@code SELECT grouped, aggregates FROM table WHERE field = :p1 AND ... GROUP BY
 * grouped}, led by the flavour's comment (in an SQL block comment, on its own line) and with the
 * values as named parameters {@code p1, p2...}.
 */
public final class AggregateQuerySqlGenerator {

  private AggregateQuerySqlGenerator() {}

  /**
   * Computes the SQL of a query.
   *
   * @param schema the schema, giving the external names of the table and fields
   * @param query the query, on local names
   * @param flavor the dialect, the aggregation functions and the comment generator
   * @return the SQL with its parameters and the fields of its result
   * @throws IllegalArgumentException for an unknown table, field or aggregation key
   */
  public static ComputedQueryWithNamedParameters compute(
      SqlDataSchema schema, UnifiedApiQuery query, ISqlFlavor flavor) {
    return compute(schema, query, flavor, false);
  }

  /**
   * Computes the SQL of a query, naming each selected column after its field when asked (as a
   * table made from the result needs): {@code column AS name}.
   *
   * @param schema the schema, giving the external names of the table and fields
   * @param query the query, on local names
   * @param flavor the dialect, the aggregation functions and the comment generator
   * @param nameColumns whether to name the selected columns
   * @return the SQL with its parameters and the fields of its result
   * @throws IllegalArgumentException for an unknown table, field or aggregation key
   */
  public static ComputedQueryWithNamedParameters compute(
      SqlDataSchema schema, UnifiedApiQuery query, ISqlFlavor flavor, boolean nameColumns) {
    final ISqlDialect dialect = flavor.sqlDialect();
    final InternalTableDescription table = schema.getTable(query.getTable());
    final List<ResultField> fields = new ArrayList<>();
    final List<String> selected = new ArrayList<>();
    final List<String> grouped = new ArrayList<>();

    for (final String name : query.getGroupedFields()) {
      final InternalFieldDescription field = field(table, name);
      final String column = dialect.quoteIdentifier(field.getExternalFieldName());
      selected.add(named(column, name, 0, nameColumns, dialect));
      grouped.add(column);
      fields.add(new ResultField(name, field.getType(), List.of(field.getType()), null));
    }

    for (final AggregatedField aggregated : query.getAggregatedFields()) {
      final ISqlAggregationFunction function = flavor.aggregationFunctions().get(aggregated.aggregationKey());
      if (function == null) {
        throw new IllegalArgumentException(
            "Unknown aggregation key " + aggregated.aggregationKey() + ", known keys: "
                + flavor.aggregationFunctions().keySet());
      }
      final Map<SqlPartPlaceholder, String> columns = new HashMap<>();
      final List<SqlPartPlaceholder> placeholders = new ArrayList<>();
      final List<IFieldType> types = new ArrayList<>();
      for (final String name : aggregated.fields()) {
        final InternalFieldDescription field = field(table, name);
        final SqlPartPlaceholder placeholder = new SqlPartPlaceholder();
        columns.put(placeholder, dialect.quoteIdentifier(field.getExternalFieldName()));
        placeholders.add(placeholder);
        types.add(field.getType());
      }
      final List<SqlAggregateColumn> aggregateColumns = function.columns(dialect, placeholders, types);
      for (int k = 0; k < aggregateColumns.size(); k++) {
        selected.add(
            named(ISqlPart.toSql(aggregateColumns.get(k).sql(), columns::get), aggregated.name(), k, nameColumns, dialect));
      }
      fields.add(
          new ResultField(
              aggregated.name(),
              aggregateColumns.get(0).type(),
              aggregateColumns.stream().map(SqlAggregateColumn::type).toList(),
              function));
    }

    final Map<String, Object> parameters = new LinkedHashMap<>();
    final List<String> conditions = new ArrayList<>();
    query.getConditions().forEach(
        (name, value) -> {
          final String parameter = "p" + (parameters.size() + 1);
          parameters.put(parameter, value);
          conditions.add(
              dialect.quoteIdentifier(field(table, name).getExternalFieldName()) + " "
                  + dialect.equalOperator() + " " + dialect.namedParameterPrefix() + parameter);
        });

    final String separator = dialect.argumentSeparator();
    final StringBuilder sql = new StringBuilder();
    final String comment = flavor.commentGenerator().generateComment();
    if (comment != null && !comment.isEmpty()) {
      sql.append("/* ").append(comment).append(" */\n");
    }
    sql.append(dialect.selectKeyword()).append(' ').append(String.join(separator, selected))
        .append(' ').append(dialect.fromKeyword()).append(' ')
        .append(dialect.fullyQualifiedTableName(table.getExternalTable().tableId()));
    if (!conditions.isEmpty()) {
      sql.append(' ').append(dialect.whereKeyword()).append(' ')
          .append(String.join(" " + dialect.andKeyword() + " ", conditions));
    }
    if (!grouped.isEmpty()) {
      sql.append(' ').append(dialect.groupByKeyword()).append(' ').append(String.join(separator, grouped));
    }
    return new ComputedQueryWithNamedParameters(
        new ExecutableQueryWithNamedParameters(sql.toString(), parameters), fields);
  }

  /** A selected column, named when asked after its field (with {@code _k} for its k-th further column). */
  private static String named(String sql, String field, int k, boolean nameColumns, ISqlDialect dialect) {
    if (!nameColumns) {
      return sql;
    }
    return sql + " AS " + dialect.quoteIdentifier(field.replaceAll("\\W", "_") + (k == 0 ? "" : "_" + k));
  }

  /** The field of a table read from one column; a vector field cannot be queried. */
  private static InternalFieldDescription field(InternalTableDescription table, String name) {
    final AInternalFieldDescription field = SqlDataSchema.getField(table, name);
    if (field instanceof InternalFieldDescription single) {
      return single;
    }
    throw new IllegalArgumentException("The vector field " + name + " cannot be queried");
  }
}
