package com.ixdaro.database.sql.internal.jdbc.query;

import com.ixdaro.database.sql.api.ICustomJdbcTypeMatcher.JdbcColumn;
import com.ixdaro.database.sql.internal.jdbc.BaseResultSetReaderFactory;
import com.ixdaro.database.sql.internal.query.ISqlFlavor;
import com.ixdaro.tech.chunks.api.types.IFieldType;
import com.ixdaro.tech.core.api.util.Pair;

import java.sql.JDBCType;
import java.util.Map;

/** {@link ISqlFlavor} of a JDBC database: how its columns are typed and read. */
public interface IJdbcFlavor extends ISqlFlavor {

  /**
   * Matches an external column to a field type.
   *
   * @param column the column's JDBC type, type name and nullability
   * @return the field type
   */
  IFieldType matchType(JdbcColumn column);

  /** @return the readers to use for a JDBC type read as a Java class, instead of the default ones */
  Map<Pair<JDBCType, Class<?>>, BaseResultSetReaderFactory> customReaderMapping();
}
