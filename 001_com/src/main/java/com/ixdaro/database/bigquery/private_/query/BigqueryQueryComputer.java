package com.ixdaro.database.bigquery.private_.query;

import com.ixdaro.database.bigquery.private_.BigqueryDataVersion;
import com.ixdaro.database.internal.query.resolution.UnifiedApiQuery;
import com.ixdaro.database.sql.internal.query.AggregateQuerySqlGenerator;
import com.ixdaro.database.sql.internal.query.ComputedQueryWithNamedParameters;

import lombok.RequiredArgsConstructor;

/**
 * Computes the SQL of an aggregate query on a BigQuery version, from its schema and its
 * configuration's flavour, with the values as {@code @} named parameters.
 */
@RequiredArgsConstructor
public class BigqueryQueryComputer {

	private final BigqueryDataVersion version;
	private final UnifiedApiQuery query;
	/** Whether the result feeds an aggregate table, whose columns need names. */
	private final boolean forAggregateTable;

	/**
	 * Builds the computer of a query.
	 *
	 * @param version the version whose schema and configuration the SQL follows
	 * @param query the query
	 * @param forAggregateTable whether the SQL feeds an aggregate table: each column is then named
	 * @return the computer
	 */
	public static BigqueryQueryComputer buildComputer(
			final BigqueryDataVersion version, final UnifiedApiQuery query, final boolean forAggregateTable) {
		return new BigqueryQueryComputer(version, query, forAggregateTable);
	}

	/**
	 * Computes the SQL.
	 *
	 * @return the SQL, its parameters and the fields of its result
	 * @throws IllegalArgumentException for an unknown table, field or aggregation key
	 */
	public ComputedQueryWithNamedParameters compute() {
		return AggregateQuerySqlGenerator.compute(
				this.version.getDatabaseSchema(), this.query, this.version.getConfiguration().getSqlFlavor(),
				this.forAggregateTable);
	}

}
