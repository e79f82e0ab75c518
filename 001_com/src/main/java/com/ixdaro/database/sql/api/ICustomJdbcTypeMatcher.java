package com.ixdaro.database.sql.api;

import com.ixdaro.tech.chunks.api.types.IFieldType;

import java.sql.JDBCType;

/** Matches some external JDBC columns to field types, before the default matching. */
@FunctionalInterface
public interface ICustomJdbcTypeMatcher {

  /**
   * Matches a column.
   *
   * @param externalJdbcType the column's JDBC type, type name and nullability
   * @return the field type, or null to let the default matching apply
   */
  IFieldType match(JdbcColumn externalJdbcType);

  /**
   * The type of an external column, as the JDBC metadata gives it.
   *
   * @param jdbcType the JDBC type
   * @param externalTypeName the database's own type name
   * @param isNullable whether the column may hold nulls
   */
  record JdbcColumn(JDBCType jdbcType, String externalTypeName, boolean isNullable) {}
}
