package com.ixdaro.database.internal.query.resolution;

import java.util.List;
import java.util.Map;

import lombok.Builder;
import lombok.Singular;
import lombok.Value;

/**
 * An aggregate query on one table: the fields to group by, the aggregated fields, and the equality
 * conditions that filter the rows. Fields are named by their local names.
 */
@Value
@Builder
public class UnifiedApiQuery {

  /** The local name of the table. */
  String table;

  /** The fields to group by. */
  @Singular
  List<String> groupedFields;

  /** The aggregated fields. */
  @Singular
  List<AggregatedField> aggregatedFields;

  /** The conditions: each field must equal its value. */
  @Singular
  Map<String, Object> conditions;

  /**
   * An aggregate of fields, e.g. the sum-product of two fields.
   *
   * @param aggregationKey the key of the aggregation function
   * @param fields the fields it aggregates
   */
  public record AggregatedField(String aggregationKey, List<String> fields) {

    /**
     * An aggregate of fields.
     *
     * @param aggregationKey the key of the aggregation function
     * @param fields the fields it aggregates
     * @return the aggregated field
     */
    public static AggregatedField of(String aggregationKey, String... fields) {
      return new AggregatedField(aggregationKey, List.of(fields));
    }

    /** @return the name of the aggregate in the result, e.g. {@code SUM_PRODUCT(qty,price)} */
    public String name() {
      return aggregationKey + "(" + String.join(",", fields) + ")";
    }
  }
}
