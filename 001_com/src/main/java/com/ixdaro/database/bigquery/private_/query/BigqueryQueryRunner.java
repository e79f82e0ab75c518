/*
 * Hands each aggregate query on one version to a new BigqueryAggregateQueryRunner.
 */
package com.ixdaro.database.bigquery.private_.query;

import com.ixdaro.database.bigquery.private_.BigqueryDataVersion;
import com.ixdaro.database.internal.query.IQueryRunner;
import com.ixdaro.database.internal.query.resolution.UnifiedApiQuery;

import lombok.RequiredArgsConstructor;

/** Runs queries on one BigQuery version. */
@RequiredArgsConstructor
public class BigqueryQueryRunner implements IQueryRunner {

	private final BigqueryDataVersion version;

	@Override
	public BigqueryAggregateQueryRunner aggregateQuery(final UnifiedApiQuery query) {
		// Each call makes a fresh runner that shares this version, so the timeout and acceptor
		// chosen for one query never leak into another.
		return new BigqueryAggregateQueryRunner(this.version, query);
	}

}
