package com.ixdaro.database.bigquery.private_.query;

import com.ixdaro.database.sql.api.schema.SqlTableId;
import com.ixdaro.database.sql.internal.query.ISqlDialect;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The SQL of BigQuery (GoogleSQL): back-quoted names, {@code @name} parameters and its literals.
 */
public final class BigquerySqlDialect implements ISqlDialect {

	/** The only instance. */
	public static final BigquerySqlDialect INSTANCE = new BigquerySqlDialect();

	/** The BigQuery text of a DATETIME and of a TIME, which need their seconds. */
	static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSSSSS");
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss.SSSSSS");

	private BigquerySqlDialect() {}

	@Override
	public String namedParameterPrefix() {
		return "@";
	}

	/**
	 * Writes a value as a BigQuery literal; strings escape with backslashes.
	 *
	 * @param literal the value, may be null
	 * @return the literal
	 */
	public String serializeLiteral(final Object literal) {
		if (literal == null) {
			return "NULL";
		} else if (literal instanceof Boolean bool) {
			return bool ? "TRUE" : "FALSE";
		} else if (literal instanceof Number) {
			return literal.toString();
		} else if (literal instanceof LocalDate) {
			return "DATE '" + literal + "'";
		} else if (literal instanceof LocalDateTime dateTime) {
			return "DATETIME '" + DATE_TIME.format(dateTime) + "'";
		} else if (literal instanceof LocalTime time) {
			return "TIME '" + TIME.format(time) + "'";
		} else if (literal instanceof Instant) {
			return "TIMESTAMP '" + literal + "'";
		}
		return "'" + literal.toString().replace("\\", "\\\\").replace("'", "\\'") + "'";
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
