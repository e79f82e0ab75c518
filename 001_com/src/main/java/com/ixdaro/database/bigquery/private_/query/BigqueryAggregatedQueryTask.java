/*
 * Runs one aggregate query end to end in a single compute call. It builds the SQL with
 * BigqueryQueryComputer, turns each named value into a BigQuery parameter, runs the job through
 * BigqueryQueryUtil with the shorter timeout and the configuration's cache flag, and reads every
 * row into a record typed by the computed columns. All records then go to the acceptor as one
 * cursor before tryComplete signals the parent.
 */
package com.ixdaro.database.bigquery.private_.query;

import com.ixdaro.database.bigquery.internal.BigqueryConfiguration;
import com.ixdaro.database.bigquery.private_.BigqueryDataVersion;
import com.ixdaro.database.internal.query.IPartitionedAggregateResultAcceptor;
import com.ixdaro.database.internal.query.runner.AggregateRunnableQuery;
import com.ixdaro.database.sql.internal.query.ComputedQueryWithNamedParameters;
import com.ixdaro.tech.chunks.api.types.IFieldType;
import com.ixdaro.tech.records.api.IRecord;
import com.ixdaro.tech.records.api.IRecordFormat;
import com.ixdaro.tech.records.internal.cursor.RecordArrayCursor;
import com.google.cloud.bigquery.FieldValue;
import com.google.cloud.bigquery.FieldValueList;
import com.google.cloud.bigquery.QueryJobConfiguration;
import com.google.cloud.bigquery.QueryParameterValue;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountedCompleter;

/**
 * Runs one aggregate query through the BigQuery client and hands its rows, as records, to the
 * acceptor (one partition). BigQuery stops the query past its timeout (the shorter of the query's
 * and the configuration's). A failure completes the task, and so its parent, exceptionally.
 */
public class BigqueryAggregatedQueryTask extends CountedCompleter<Void> {

	private final AggregateRunnableQuery runnableQuery;
	private final BigqueryDataVersion version;
	private final IPartitionedAggregateResultAcceptor acceptor;

	/**
	 * Constructor.
	 *
	 * @param parent the completer to complete when done
	 * @param runnableQuery the query and its timeout
	 * @param version the version queried
	 * @param acceptor receives the result
	 */
	public BigqueryAggregatedQueryTask(
			final CountedCompleter<?> parent,
			final AggregateRunnableQuery runnableQuery,
			final BigqueryDataVersion version,
			final IPartitionedAggregateResultAcceptor acceptor) {
		super(parent);
		this.runnableQuery = runnableQuery;
		this.version = version;
		this.acceptor = acceptor;
	}

	@Override
	public void compute() {
		// False because this result goes to the acceptor, not to an aggregate table, so its
		// columns need no names.
		final ComputedQueryWithNamedParameters computed =
				BigqueryQueryComputer.buildComputer(this.version, this.runnableQuery.getQuery(), false).compute();
		// A LinkedHashMap keeps the parameters in the order the computed query gives them.
		final Map<String, QueryParameterValue> parameters = new LinkedHashMap<>();
		computed.getQuery().getParameters().forEach((name, value) -> parameters.put(name, toParameter(value)));
		final BigqueryConfiguration configuration = this.version.getConfiguration();
		final QueryJobConfiguration job = QueryJobConfiguration.newBuilder(computed.getQuery().getSql())
				.setNamedParameters(parameters)
				.setJobTimeoutMs(timeout(configuration).toMillis())
				.setUseQueryCache(configuration.useCache())
				.build();

		// iterateAll pages through the whole result, and every row is held in memory before the
		// acceptor sees any of them.
		final Iterable<FieldValueList> rows = BigqueryQueryUtil.query(configuration, job).iterateAll();
		final List<IFieldType> columnTypes = computed.getColumnTypes();
		final IRecordFormat format = computed.getRecordFormat();
		final List<IRecord> records = new ArrayList<>();
		for (final FieldValueList row : rows) {
			// Cell i is read with column type i, so the select order of the SQL must match
			// getColumnTypes.
			final Object[] columns = new Object[columnTypes.size()];
			for (int i = 0; i < columns.length; i++) {
				columns[i] = read(row.get(i), columnTypes.get(i));
			}
			records.add(format.newRecord(computed.toRecordValues(columns)));
		}
		// The partition id is always 0 because the whole result is one partition. tryComplete
		// comes only after accept, so the parent completes only once the acceptor holds the rows.
		this.acceptor.accept(0, new RecordArrayCursor(format, records.toArray(IRecord[]::new)));
		tryComplete();
	}

	/** The shorter of the query's timeout and the configuration's. */
	private Duration timeout(final BigqueryConfiguration configuration) {
		final Duration max = configuration.getMaxQueryTimeout();
		final Duration timeout = this.runnableQuery.getTimeout();
		// With a query timeout of 30 s and a maximum of 10 s this gives 10 s; with 5 s and 10 s it
		// gives 5 s. A null query timeout takes the maximum, and a null maximum keeps the query's
		// timeout.
		return timeout == null || (max != null && max.compareTo(timeout) < 0) ? max : timeout;
	}

	/** The BigQuery parameter of a value. */
	@SuppressWarnings("unchecked")
	private static QueryParameterValue toParameter(final Object value) {
		if (value instanceof LocalDate) {
			// LocalDate.toString gives the ISO yyyy-MM-dd text that a DATE parameter takes.
			return QueryParameterValue.date(value.toString());
		} else if (value instanceof LocalDateTime dateTime) {
			return QueryParameterValue.dateTime(BigquerySqlDialect.DATE_TIME.format(dateTime));
		} else if (value instanceof LocalTime time) {
			return QueryParameterValue.time(BigquerySqlDialect.TIME.format(time));
		} else if (value instanceof Instant instant) {
			// A TIMESTAMP parameter counts microseconds since the epoch, so one second after the
			// epoch gives 1000000; any finer nanoseconds are dropped.
			return QueryParameterValue.timestamp(ChronoUnit.MICROS.between(Instant.EPOCH, instant));
		}
		// Any other value takes its parameter type from its runtime class.
		return QueryParameterValue.of(value, (Class<Object>) value.getClass());
	}

	/** The value of a cell, read as the type of its column. */
	private static Object read(final FieldValue value, final IFieldType type) {
		// Null cells return before the switch, so no typed getter is called on them.
		if (value.isNull()) {
			return null;
		}
		return switch (type.getContentType()) {
			// BigQuery returns integers as longs; the cast keeps the low 32 bits.
			case INT -> (int) value.getLongValue();
			case LONG -> value.getLongValue();
			case FLOAT -> (float) value.getDoubleValue();
			case DOUBLE -> value.getDoubleValue();
			case BOOLEAN -> value.getBooleanValue();
			case STRING -> value.getStringValue();
			// The date and time types are parsed from BigQuery's text form.
			case LOCAL_DATE -> LocalDate.parse(value.getStringValue());
			case LOCAL_DATE_TIME -> LocalDateTime.parse(value.getStringValue());
			case LOCAL_TIME -> LocalTime.parse(value.getStringValue());
			case INSTANT -> value.getTimestampInstant();
			// Byte-array columns are read as bytes; any other type keeps the client's raw value.
			default -> type.getDataClass() == byte[].class ? value.getBytesValue() : value.getValue();
		};
	}

}
