package com.ixdaro.database.sql.internal.reagg;

/** A function that aggregates again the aggregates of an aggregation function of the same key. */
public interface ISqlReAggregationFunction {

  /** @return the key of the function */
  String getKey();
}
