package com.ixdaro.database.sql.internal.jdbc;

import com.ixdaro.tech.chunks.api.types.IFieldType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;

/**
 * Reads a column as a value of a field type, through the standard JDBC getters. A timestamp
 * without time zone read as an instant is taken in UTC.
 */
public class DefaultResultSetReader extends BaseResultSetReader {

  private final IFieldType type;

  /**
   * Constructor.
   *
   * @param columnIndex the 1-based index of the column in the result set
   * @param type the type of the values to give
   */
  public DefaultResultSetReader(int columnIndex, IFieldType type) {
    super(columnIndex);
    this.type = type;
  }

  @Override
  public Object read(ResultSet resultSet) throws SQLException {
    if (type.isArray()) {
      return resultSet.getObject(columnIndex);
    }
    final Object value =
        switch (type.getContentType()) {
          case INT -> resultSet.getInt(columnIndex);
          case LONG -> resultSet.getLong(columnIndex);
          case FLOAT -> resultSet.getFloat(columnIndex);
          case DOUBLE -> resultSet.getDouble(columnIndex);
          case BOOLEAN -> resultSet.getBoolean(columnIndex);
          case STRING -> resultSet.getString(columnIndex);
          case LOCAL_DATE, LOCAL_DATE_TIME, LOCAL_TIME ->
              resultSet.getObject(columnIndex, type.getContentType().getJavaClass());
          case INSTANT -> {
            final LocalDateTime dateTime = resultSet.getObject(columnIndex, LocalDateTime.class);
            yield dateTime == null ? null : dateTime.toInstant(ZoneOffset.UTC);
          }
          case ZONED_DATE_TIME -> {
            final OffsetDateTime dateTime = resultSet.getObject(columnIndex, OffsetDateTime.class);
            yield dateTime == null ? null : dateTime.toZonedDateTime();
          }
          case OBJECT -> resultSet.getObject(columnIndex);
        };
    return resultSet.wasNull() ? null : value;
  }
}
