package com.ixdaro.database.bigquery.private_.query;

import com.ixdaro.database.sql.api.schema.SqlTableId;
import com.ixdaro.database.sql.internal.query.ISqlDialect;

import java.time.Instant;
import java.time.LocalDateTime;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The SQL of BigQuery (GoogleSQL): back-quoted names, {@code @name} parameters and its literals.
 */
public final class BigquerySqlDialect implements ISqlDialect {

	/** The only instance. */
	public static final BigquerySqlDialect INSTANCE = new BigquerySqlDialect();

	private BigquerySqlDialect() {}

	@Override
	public String namedParameterPrefix() {
		return "@";
	}

	/** Writes a value as a BigQuery literal; strings escape with backslashes. */
	@Override
	public String serializeLiteral(final Object literal) {
		if (literal instanceof LocalDateTime) {
			return "DATETIME '" + literal + "'";
		} else if (literal instanceof Instant) {
			return "TIMESTAMP '" + literal + "'";
		} else if (literal instanceof String || literal instanceof Character) {
			return "'" + literal.toString().replace("\\", "\\\\").replace("'", "\\'") + "'";
		}
		return ISqlDialect.super.serializeLiteral(literal);
	}

	@Override
	public String quoteIdentifier(final String identifier) {
		return '`' + identifier.replace("`", "\\`") + '`';
	}

	/** Writes {@code `project.dataset.table`}, leaving out the null parts. */
	@Override
	public String fullyQualifiedTableName(final SqlTableId sqlTableId) {
		return quoteIdentifier(
				Stream.of(sqlTableId.getCatalogName(), sqlTableId.getSchemaName(), sqlTableId.getTableName())
						.filter(Objects::nonNull)
						.collect(Collectors.joining(".")));
	}

}
