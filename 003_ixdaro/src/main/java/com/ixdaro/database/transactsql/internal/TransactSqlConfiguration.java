package com.ixdaro.database.transactsql.internal;

import com.ixdaro.database.sql.internal.jdbc.connection.AJdbcConfiguration;
import com.ixdaro.database.sql.internal.jdbc.query.IJdbcFlavor;
import com.ixdaro.database.sql.internal.query.ISqlDialect;
import com.ixdaro.database.transactsql.private_.query.TransactSqlFlavor;

import java.sql.Connection;
import java.time.Duration;
import java.util.Map;

/** Configuration of a Transact-SQL database, whose connections come from a pool. */
public class TransactSqlConfiguration extends AJdbcConfiguration {

	private final TransactSqlConnectionPool connectionPool;

	/**
	 * Constructor.
	 *
	 * @param connectionPool the pool giving the connections
	 * @param sqlDialect the Transact-SQL dialect
	 * @param maxQueryTimeout the longest time a query may take
	 */
	public TransactSqlConfiguration(
			TransactSqlConnectionPool connectionPool, ISqlDialect sqlDialect, Duration maxQueryTimeout) {
		super(sqlDialect, maxQueryTimeout);
		this.connectionPool = connectionPool;
	}

	@Override
	public Connection openConnection() {
		return connectionPool.getConnection();
	}

	@Override
	public IJdbcFlavor getSqlFlavor() {
		// The maps are copied, so functions added later do not reach a flavour already returned.
		return new TransactSqlFlavor(
				Map.copyOf(getAggregationFunctionMap()), Map.copyOf(getReAggregationFunctionMap()), sqlDialect);
	}

	/** Closes the pool of connections. */
	@Override
	public void close() {
		connectionPool.close();
	}
}
