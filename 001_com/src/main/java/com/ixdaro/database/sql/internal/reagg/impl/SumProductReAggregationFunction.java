package com.ixdaro.database.sql.internal.reagg.impl;

import com.ixdaro.database.sql.internal.reagg.ISqlReAggregationFunction;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/** Re-aggregates sum-products: their sum. */
@Getter
@RequiredArgsConstructor
public class SumProductReAggregationFunction implements ISqlReAggregationFunction {

  /** The key of the function. */
  private final String key;
}
