package com.ixdaro.database.bigquery.internal;

import com.ixdaro.database.bigquery.private_.query.BigquerySqlDialect;
import com.ixdaro.database.sql.internal.ASqlConfiguration;
import com.ixdaro.database.sql.internal.agg.function.ISqlAggregationFunction;
import com.ixdaro.database.sql.internal.query.ISqlDialect;
import com.ixdaro.database.sql.internal.query.ISqlFlavor;
import com.google.cloud.bigquery.BigQuery;

import java.time.Duration;
import java.util.Map;

/** Configuration of a connection to BigQuery: its client, query timeout and caching. */
public class BigqueryConfiguration extends ASqlConfiguration {

  /** The client of the BigQuery service. */
  private final BigQuery bigquery;

  /** Whether retrieved data is cached. */
  private final boolean useCache;

  /**
   * Constructor.
   *
   * @param bigquery the client of the BigQuery service
   * @param maxQueryTimeout the longest time a query may take
   * @param useCache whether retrieved data is cached
   */
  public BigqueryConfiguration(final BigQuery bigquery, final Duration maxQueryTimeout, final boolean useCache) {
    super(maxQueryTimeout);
    this.bigquery = bigquery;
    this.useCache = useCache;
  }

  /** @return the client of the BigQuery service */
  public BigQuery getBigquery() {
    return this.bigquery;
  }

  /** @return whether retrieved data is cached */
  public boolean useCache() {
    return this.useCache;
  }

  @Override
  public ISqlFlavor getSqlFlavor() {
    // The flavour holds a copy of the functions added so far.
    return new BigqueryFlavor(Map.copyOf(getAggregationFunctionMap()));
  }

  /** The BigQuery SQL: its dialect and the configuration's functions. */
  private record BigqueryFlavor(Map<String, ISqlAggregationFunction> aggregationFunctions)
      implements ISqlFlavor {

    @Override
    public ISqlDialect sqlDialect() {
      return BigquerySqlDialect.INSTANCE;
    }
  }
}
