/*
 * Builds aggregate queries on one JDBC version as a chain of lambdas taking the query, then its
 * timeout, then the acceptor, ending in a JdbcAggregatedQueryRunner.
 */
package com.ixdaro.database.sql.internal.jdbc.query;

import com.ixdaro.database.internal.query.IAggregateQueryBuilder;
import com.ixdaro.database.internal.query.IQueryRunner;
import com.ixdaro.database.internal.query.resolution.UnifiedApiQuery;
import com.ixdaro.database.internal.query.runner.AggregateRunnableQuery;
import com.ixdaro.database.sql.internal.jdbc.JdbcDataVersion;

import lombok.RequiredArgsConstructor;

/** Runs queries on a version of a JDBC database. */
@RequiredArgsConstructor
public class JdbcQueryRunner implements IQueryRunner {

  private final JdbcDataVersion version;

  @Override
  public IAggregateQueryBuilder aggregateQuery(UnifiedApiQuery query) {
    // Each step only captures its argument, and no SQL is written or sent until run or runAsync is
    // called on the resulting runner.
    return timeout ->
        acceptor ->
            new JdbcAggregatedQueryRunner(version, new AggregateRunnableQuery(query, timeout), acceptor);
  }
}
