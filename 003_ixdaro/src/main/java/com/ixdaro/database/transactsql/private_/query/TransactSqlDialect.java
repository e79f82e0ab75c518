package com.ixdaro.database.transactsql.private_.query;

import com.ixdaro.database.sql.internal.query.ISqlDialect;

/**
 * The SQL of Transact-SQL databases: names quoted with square brackets; the rest is standard.
 */
public class TransactSqlDialect implements ISqlDialect {

	@Override
	public String quoteIdentifier(final String identifier) {
		return '[' + identifier.replace("]", "]]") + ']';
	}
}
