package com.ixdaro.database.sql.internal.query;

import com.ixdaro.database.sql.internal.agg.function.ISqlAggregationFunction;
import com.ixdaro.tech.chunks.api.types.IFieldType;
import com.ixdaro.tech.chunks.api.types.Types;
import com.ixdaro.tech.records.api.IRecordFormat;
import com.ixdaro.tech.records.internal.impl.RecordFormat;

import java.util.Arrays;
import java.util.List;

import lombok.Value;

/**
 * An aggregate query computed as SQL, with what turns each row of its result into a record: the
 * fields of the records, each read from one or more selected columns.
 */
@Value
public class ComputedQueryWithNamedParameters {

  /** The SQL and its parameters. */
  ExecutableQueryWithNamedParameters query;

  /** The fields of the result records: the grouped fields, then the aggregated fields. */
  List<ResultField> fields;

  /** @return the type as which each selected column is read, in order */
  public List<IFieldType> getColumnTypes() {
    return fields.stream().flatMap(f -> f.getColumnTypes().stream()).toList();
  }

  /** @return the format of the result records */
  public IRecordFormat getRecordFormat() {
    final int size = fields.size();
    final String[] names = new String[size];
    final Class<?>[] classes = new Class<?>[size];
    final int[] types = new int[size];
    for (int i = 0; i < size; i++) {
      final IFieldType type = fields.get(i).getType();
      names[i] = fields.get(i).getName();
      classes[i] = type.getDataClass();
      types[i] =
          type.getContentType().ordinal()
              | (type.isArray() ? Types.ARRAY : 0)
              | (type.isNullable() ? Types.NULLABLE : 0);
    }
    return new RecordFormat(names, new Object[size], classes, types);
  }

  /**
   * Turns the values of the selected columns of a row into the values of a record.
   *
   * @param columnValues the values, in the order of the columns
   * @return the values of the record
   */
  public Object[] toRecordValues(Object[] columnValues) {
    final Object[] values = new Object[fields.size()];
    int column = 0;
    for (int i = 0; i < values.length; i++) {
      final ResultField field = fields.get(i);
      final int count = field.getColumnTypes().size();
      values[i] =
          field.getFunction() == null
              ? columnValues[column]
              : field.getFunction().aggregate(Arrays.asList(columnValues).subList(column, column + count));
      column += count;
    }
    return values;
  }

  /** A field of the result records. */
  @Value
  public static class ResultField {

    /** Its name. */
    String name;

    /** Its type. */
    IFieldType type;

    /** The type of each of its selected columns. */
    List<IFieldType> columnTypes;

    /** The function that aggregates it, null for a grouped field. */
    ISqlAggregationFunction function;
  }
}
