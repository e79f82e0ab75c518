package com.ixdaro.database.sql.internal;

import com.ixdaro.database.sql.internal.agg.function.ISqlAggregationFunction;
import com.ixdaro.database.sql.internal.query.ISqlFlavor;
import com.ixdaro.database.sql.internal.reagg.ISqlReAggregationFunction;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

/** Configuration of a connection to an SQL database: query timeout and aggregation functions. */
public abstract class ASqlConfiguration {

  private final Duration maxQueryTimeout;

  private final Map<String, ISqlAggregationFunction> aggregationFunctions = new LinkedHashMap<>();

  private final Map<String, ISqlReAggregationFunction> reAggregationFunctions = new LinkedHashMap<>();

  /**
   * Constructor.
   *
   * @param maxQueryTimeout the longest time a query may take
   */
  protected ASqlConfiguration(Duration maxQueryTimeout) {
    this.maxQueryTimeout = maxQueryTimeout;
  }

  /** @return the longest time a query may take */
  public Duration getMaxQueryTimeout() {
    return maxQueryTimeout;
  }

  /**
   * Adds an aggregation function, under its key.
   *
   * @param function the function
   */
  public void addAggregationFunction(ISqlAggregationFunction function) {
    aggregationFunctions.put(function.getKey(), function);
  }

  /**
   * Adds a re-aggregation function, under its key.
   *
   * @param function the function
   */
  public void addReAggregationFunction(ISqlReAggregationFunction function) {
    reAggregationFunctions.put(function.getKey(), function);
  }

  /** @return the aggregation functions by key */
  public Map<String, ISqlAggregationFunction> getAggregationFunctionMap() {
    return aggregationFunctions;
  }

  /** @return the re-aggregation functions by key */
  public Map<String, ISqlReAggregationFunction> getReAggregationFunctionMap() {
    return reAggregationFunctions;
  }

  /** @return the SQL flavour that queries of this configuration use */
  public abstract ISqlFlavor getSqlFlavor();

  /** Releases what the configuration holds. */
  public void close() {}
}
