package com.ixdaro.database.bigquery.private_.query;

import com.ixdaro.database.bigquery.internal.BigqueryConfiguration;
import com.ixdaro.tech.core.api.exceptions.IxdaRoRuntimeException;
import com.google.cloud.bigquery.QueryJobConfiguration;
import com.google.cloud.bigquery.TableResult;

import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ForkJoinTask;

/** The executor of the BigQuery query tasks, and the run of a query through the client. */
public final class BigqueryQueryUtil {

	/** Runs the tasks, which mostly wait for BigQuery. */
	private static final ForkJoinPool EXECUTOR = new ForkJoinPool(Runtime.getRuntime().availableProcessors());

	private BigqueryQueryUtil() {}

	/**
	 * Submits a task to the BigQuery executor.
	 *
	 * @param task the task
	 */
	public static void submitBigqueryTask(final ForkJoinTask<?> task) {
		EXECUTOR.execute(task);
	}

	/**
	 * Runs a query through the configuration's client and waits for its result.
	 *
	 * @param configuration the configuration, with the client
	 * @param job the query
	 * @return its result
	 */
	public static TableResult query(final BigqueryConfiguration configuration, final QueryJobConfiguration job) {
		try {
			return configuration.getBigquery().query(job);
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IxdaRoRuntimeException("Interrupted while waiting for BigQuery", e);
		}
	}

}
