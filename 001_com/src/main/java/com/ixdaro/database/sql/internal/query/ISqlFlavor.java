package com.ixdaro.database.sql.internal.query;

import com.ixdaro.database.sql.api.query.CommentGenerator;
import com.ixdaro.database.sql.internal.agg.function.ISqlAggregationFunction;
import com.ixdaro.database.sql.internal.reagg.ISqlReAggregationFunction;

import java.util.Map;

/** What the SQL of a database is made with: its dialect, aggregation functions and comments. */
public interface ISqlFlavor {

  /** @return the dialect */
  ISqlDialect sqlDialect();

  /** @return the aggregation functions by key */
  Map<String, ISqlAggregationFunction> aggregationFunctions();

  /** @return the re-aggregation functions by key */
  Map<String, ISqlReAggregationFunction> reAggregationFunctions();

  /** @return the generator of the comment that leads each query */
  default CommentGenerator commentGenerator() {
    return CommentGenerator.NOOP;
  }
}
