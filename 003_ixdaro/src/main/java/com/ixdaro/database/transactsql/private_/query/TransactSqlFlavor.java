package com.ixdaro.database.transactsql.private_.query;

import com.ixdaro.database.sql.api.ICustomJdbcTypeMatcher;
import com.ixdaro.database.sql.internal.agg.function.ISqlAggregationFunction;
import com.ixdaro.database.sql.internal.jdbc.BaseResultSetReaderFactory;
import com.ixdaro.database.sql.internal.jdbc.query.GenericJdbcFlavor;
import com.ixdaro.database.sql.internal.query.ISqlDialect;
import com.ixdaro.database.sql.internal.reagg.ISqlReAggregationFunction;
import com.ixdaro.database.transactsql.private_.jdbc.reader.DateTimeOffsetResultSetReader;
import com.ixdaro.tech.chunks.api.types.StandardTypes;
import com.ixdaro.tech.core.api.util.Pair;

import java.sql.JDBCType;
import java.time.ZonedDateTime;
import java.util.Map;

/**
 * {@link ISqlFlavor SQL flavor} for TransactSQL databases.
 *
 */
public class TransactSqlFlavor extends GenericJdbcFlavor {

	/** Custom matcher mapping the TransactSQL timestamp types to field types. */
	private static final ICustomJdbcTypeMatcher CUSTOM_MATCHER = externalJdbcType -> {
		// Only TIMESTAMP columns are resolved here; every other JDBC type returns null so the
		// default matching applies.
		if (externalJdbcType.jdbcType() == JDBCType.TIMESTAMP) {
			final String typeName = externalJdbcType.externalTypeName();
			final boolean isNullable = externalJdbcType.isNullable();
			// The column's nullability picks between the nullable and non-nullable variant of each
			// field type.
			return switch (typeName) {
				case "datetime", "smalldatetime" -> isNullable ? StandardTypes.NULLABLE_LOCAL_DATE_TIME : StandardTypes.LOCAL_DATE_TIME;
				case "datetime2" -> isNullable ? StandardTypes.NULLABLE_TIMESTAMP : StandardTypes.TIMESTAMP;
				// Any other TIMESTAMP type name fails the matching instead of falling back to the
				// default matcher.
				default -> throw new IllegalArgumentException("Invalid Timestamp type: " + typeName);
			};

		}
		// The external JDBC type is unknown, so let the default implementation matcher do.
		return null;
	};

	/**
	 * Constructor.
	 *
	 * @param aggregationFunctionMap   The aggregation functions available for this flavour.
	 * @param reAggregationFunctionMap The reaggregation functions available for this flavour.
	 * @param sqlDialect               The {@link ISqlDialect dialect} used by the flavour.
	 * @see GenericJdbcFlavor#GenericJdbcFlavor(Map, Map, ISqlDialect, ICustomJdbcTypeMatcher)
	 */
	public TransactSqlFlavor(
			final Map<String, ISqlAggregationFunction> aggregationFunctionMap,
			final Map<String, ISqlReAggregationFunction> reAggregationFunctionMap,
			final ISqlDialect sqlDialect
	) {
		super(aggregationFunctionMap, reAggregationFunctionMap, sqlDialect, CUSTOM_MATCHER);
	}

	@Override
	public Map<Pair<JDBCType, Class<?>>, BaseResultSetReaderFactory> customReaderMapping() {
		// Only a TIMESTAMP_WITH_TIMEZONE column read as ZonedDateTime uses the DateTimeOffset
		// reader; the returned map is immutable.
		return Map.of(
				new Pair<>(JDBCType.TIMESTAMP_WITH_TIMEZONE, ZonedDateTime.class), DateTimeOffsetResultSetReader::new
		);
	}
}
