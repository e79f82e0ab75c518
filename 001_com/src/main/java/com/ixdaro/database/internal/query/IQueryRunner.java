package com.ixdaro.database.internal.query;

import com.ixdaro.database.internal.query.resolution.UnifiedApiQuery;

/** Runs queries on one version of a database. */
public interface IQueryRunner {

  /**
   * Starts an aggregate query.
   *
   * @param query the query
   * @return the builder of its run
   */
  IAggregateQueryBuilder aggregateQuery(UnifiedApiQuery query);
}
