/*
 * Adds a timeout to a Bigquery aggregate query runner. The base class keeps the underlying runner
 * and the timeout. Attaching an acceptor calls the runner's two-argument withAcceptor, so the
 * stored timeout reaches execution.
 */
package com.ixdaro.database.bigquery.private_.query;

import com.ixdaro.database.internal.query.AWithTimeoutHasAggregatedRunnableQuery;
import com.ixdaro.database.internal.query.IAggregateQueryBuilder;
import com.ixdaro.database.internal.query.IPartitionedAggregateResultAcceptor;

import java.time.Duration;

/**
 * {@link AWithTimeoutHasAggregatedRunnableQuery} for Bigquery databases.
 *
 */
public class BigqueryAggregateRunnableQueryWithTimeout
    extends AWithTimeoutHasAggregatedRunnableQuery<BigqueryAggregateQueryRunner> {

  public BigqueryAggregateRunnableQueryWithTimeout(
      final BigqueryAggregateQueryRunner underlying,
      final Duration timeout) {
    super(underlying, timeout);
  }

  @Override
  public IAggregateQueryBuilder.IAggregateQueryRunnerWithAcceptor withAcceptor(
      final IPartitionedAggregateResultAcceptor resultAcceptor) {
    // The timeout is passed on together with the acceptor and is not applied in this class.
    return this.underlying.withAcceptor(resultAcceptor, this.timeout);
  }
}
