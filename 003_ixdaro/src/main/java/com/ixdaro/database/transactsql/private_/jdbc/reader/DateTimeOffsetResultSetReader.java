package com.ixdaro.database.transactsql.private_.jdbc.reader;

import com.ixdaro.database.sql.internal.jdbc.BaseResultSetReader;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.OffsetDateTime;

/**
 * Reads a {@code datetimeoffset} column as a {@link java.time.ZonedDateTime} at its offset.
 */
public class DateTimeOffsetResultSetReader extends BaseResultSetReader {

	/**
	 * Constructor.
	 *
	 * @param columnIndex The 1-based index of the column in the result set.
	 */
	public DateTimeOffsetResultSetReader(final int columnIndex) {
		super(columnIndex);
	}

	@Override
	public Object read(final ResultSet resultSet) throws SQLException {
		final OffsetDateTime value = resultSet.getObject(columnIndex, OffsetDateTime.class);
		return value == null ? null : value.toZonedDateTime();
	}
}
