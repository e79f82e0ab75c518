package com.ixdaro.database.bigquery.private_.query;

import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ForkJoinTask;

/** The executor of the BigQuery query tasks. */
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

}
