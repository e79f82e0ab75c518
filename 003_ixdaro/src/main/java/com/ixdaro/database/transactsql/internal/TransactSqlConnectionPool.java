package com.ixdaro.database.transactsql.internal;

import com.ixdaro.database.sql.internal.jdbc.connection.AJdbcConnectionPool;
import com.ixdaro.tech.numalib.internal.platform.IPlatform;
import com.microsoft.sqlserver.jdbc.SQLServerDataSource;

/**
 * {@link IConnectionPool Connection pool} implementation for TransactSQL databases.
 *
 */
public class TransactSqlConnectionPool extends AJdbcConnectionPool {

	/** Controls the number connections we're opening for each core. */
	private static final int CONNECTIONS_PER_CORE = 100;

	/**
	 * Default constructor.
	 *
	 * @param databaseQualifier The qualifier of the database handled by the pool.
	 * @param dataSource        The {@link SQLServerDataSource} used to create the connections.
	 */
	public TransactSqlConnectionPool(
			final String databaseQualifier,
			final SQLServerDataSource dataSource
	) {
		// A login timeout of 0 is passed as null rather than 0 ms, and any other value is
		// converted from seconds to milliseconds, so 30 becomes 30000.
		super(
				dataSource,
				computeMaximumConnectionPoolSize(),
				dataSource.getLoginTimeout() == 0 ? null : dataSource.getLoginTimeout() * 1000L,
				databaseQualifier
		);
	}

	private static int computeMaximumConnectionPoolSize() {
		// The maximum pool size grows with the processor count; with 8 processors the pool allows
		// up to 800 connections.
		return IPlatform.CURRENT_PLATFORM.getProcessorCount() * CONNECTIONS_PER_CORE;
	}

	/**
	 * Returns the SQL server data source.
	 *
	 * @return The {@link SQLServerDataSource} that created the connections handled by the pool.
	 */
	/* package-private */ SQLServerDataSource getDataSource() {
		return (SQLServerDataSource) this.config.getDataSource();
	}
}
