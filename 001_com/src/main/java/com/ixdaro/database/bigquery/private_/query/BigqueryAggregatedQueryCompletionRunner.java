/*
 * Runs an aggregate Bigquery query as a BigqueryAggregatedQueryTask that carries the version, the
 * runnable query and the result acceptor. run passes task creation and the Bigquery submitter to
 * DatabaseQueryUtil, which runs the task and blocks. runAsync instead attaches the task under the
 * caller's CountedCompleter and submits it without waiting.
 */
package com.ixdaro.database.bigquery.private_.query;

import com.ixdaro.database.bigquery.private_.BigqueryDataVersion;
import com.ixdaro.database.internal.query.DatabaseQueryUtil;
import com.ixdaro.database.internal.query.IAggregateQueryBuilder;
import com.ixdaro.database.internal.query.IPartitionedAggregateResultAcceptor;
import com.ixdaro.database.internal.query.runner.AggregateRunnableQuery;
import com.ixdaro.tech.concurrency.api.ICompletionSync;

import java.util.concurrent.CountedCompleter;

public class BigqueryAggregatedQueryCompletionRunner
		implements IAggregateQueryBuilder.IAggregateQueryRunnerWithAcceptor {

	private final BigqueryDataVersion version;
	private final AggregateRunnableQuery runnableQuery;
	private final IPartitionedAggregateResultAcceptor acceptor;

	public BigqueryAggregatedQueryCompletionRunner(
			final BigqueryDataVersion version,
			final AggregateRunnableQuery runnableQuery,
			final IPartitionedAggregateResultAcceptor acceptor
	) {
		this.version = version;
		this.runnableQuery = runnableQuery;
		this.acceptor = acceptor;
	}

	@Override
	public ICompletionSync run() {
		return DatabaseQueryUtil.runQueryInThreadAndBlock(this::createQueryTask, BigqueryQueryUtil::submitBigqueryTask);
	}

	@Override
	public void runAsync(final CountedCompleter<?> parentCompleter) {
		final BigqueryAggregatedQueryTask queryTask = this.createQueryTask(parentCompleter);
		// The count is raised before submission, so the parent cannot finish while the new child
		// task is running but not yet counted.
		parentCompleter.addToPendingCount(1);
		BigqueryQueryUtil.submitBigqueryTask(queryTask);
	}

	/**
	 * Also serves as the task supplier in run; each call makes a new task under the given parent.
	 */
	BigqueryAggregatedQueryTask createQueryTask(final CountedCompleter<?> parent) {
		return new BigqueryAggregatedQueryTask(parent, this.runnableQuery, this.version, this.acceptor);
	}

}
