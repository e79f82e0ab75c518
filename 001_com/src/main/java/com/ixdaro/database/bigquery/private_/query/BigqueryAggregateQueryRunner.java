package com.ixdaro.database.bigquery.private_.query;

import com.ixdaro.database.bigquery.private_.BigqueryDataVersion;
import com.ixdaro.database.internal.query.IAggregateQueryBuilder;
import com.ixdaro.database.internal.query.IPartitionedAggregateResultAcceptor;
import com.ixdaro.database.internal.query.resolution.UnifiedApiQuery;
import com.ixdaro.database.internal.query.runner.AggregateRunnableQuery;

import java.time.Duration;

import lombok.RequiredArgsConstructor;

/** Builds the run of one aggregate query on a BigQuery version. */
@RequiredArgsConstructor
public class BigqueryAggregateQueryRunner implements IAggregateQueryBuilder {

	private final BigqueryDataVersion version;
	private final UnifiedApiQuery query;

	@Override
	public BigqueryAggregateRunnableQueryWithTimeout withTimeout(final Duration timeout) {
		return new BigqueryAggregateRunnableQueryWithTimeout(this, timeout);
	}

	/**
	 * Makes the query ready to run.
	 *
	 * @param acceptor receives the result
	 * @param timeout the longest time the query may take
	 * @return the runner of the query
	 */
	public BigqueryAggregatedQueryCompletionRunner withAcceptor(
			final IPartitionedAggregateResultAcceptor acceptor, final Duration timeout) {
		return new BigqueryAggregatedQueryCompletionRunner(
				this.version, new AggregateRunnableQuery(this.query, timeout), acceptor);
	}

}
