package com.ixdaro.database.sql.internal.query;

import com.ixdaro.database.sql.api.query.CommentGenerator;
import com.ixdaro.database.sql.internal.agg.function.ISqlAggregationFunction;

import java.util.Map;

/** What the SQL of a database is made with: its dialect, aggregation functions and comment. */
public interface ISqlFlavor {

  /** @return the dialect */
  ISqlDialect sqlDialect();

  /** @return the aggregation functions by key */
  Map<String, ISqlAggregationFunction> aggregationFunctions();

  /** @return the generator of the comment that leads each query */
  default CommentGenerator commentGenerator() {
    return CommentGenerator.NOOP;
  }
}
