package io.vallarel.stubs.mssql;

import com.microsoft.sqlserver.jdbc.SQLServerDataSource;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import lombok.SneakyThrows;

/**
 * Stand-in for a SQL Server database, which cannot run here: a real {@link SQLServerDataSource}
 * whose connections come from an H2 database in {@code MODE=MSSQLServer}, which does all the work.
 *
 * <p>H2 names the SQL Server date-time types {@code TIMESTAMP}, so the column metadata
 * ({@link DatabaseMetaData#getColumns}) gives SQL Server's {@code TYPE_NAME} instead, told apart by
 * the fractional precision that H2 keeps: 0 is {@code smalldatetime}, 3 {@code datetime}, 7
 * {@code datetime2} (so declare {@code datetime2} without a precision). Other type names are H2's.
 *
 * <p>Use: {@code new H2SqlServerDataSource("jdbc:h2:mem:db;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE")}.
 */
public class H2SqlServerDataSource extends SQLServerDataSource {

  private static final long serialVersionUID = 1L;

  /** The column of {@code TYPE_NAME} in the result of {@link DatabaseMetaData#getColumns}. */
  private static final int TYPE_NAME_COLUMN = 6;

  private final String h2Url;

  /**
   * Constructor.
   *
   * @param h2Url the URL of the H2 database, with {@code MODE=MSSQLServer}
   */
  public H2SqlServerDataSource(String h2Url) {
    this.h2Url = h2Url;
  }

  /** @return a new connection to the H2 database (credentials go in the H2 URL) */
  @Override
  @SneakyThrows(SQLException.class)
  public Connection getConnection() {
    return wrap(Connection.class, DriverManager.getConnection(h2Url), "getMetaData", (args, metaData) ->
        wrap(DatabaseMetaData.class, (DatabaseMetaData) metaData, "getColumns", (args2, columns) ->
            wrap(ResultSet.class, (ResultSet) columns, "getString", (args3, value) ->
                sqlServerTypeName((ResultSet) columns, args3[0], value))));
  }

  @Override
  public Connection getConnection(String user, String password) {
    return getConnection();
  }

  /** Gives SQL Server's name of a date-time type when the value read is a TYPE_NAME, else the value. */
  private static Object sqlServerTypeName(ResultSet columns, Object column, Object value)
      throws SQLException {
    final boolean isTypeName = "TYPE_NAME".equalsIgnoreCase(String.valueOf(column))
        || Integer.valueOf(TYPE_NAME_COLUMN).equals(column);
    if (!isTypeName || columns.getInt("DATA_TYPE") != Types.TIMESTAMP) {
      return value;
    }
    return switch (columns.getInt("DECIMAL_DIGITS")) {
      case 0 -> "smalldatetime";
      case 3 -> "datetime";
      case 7 -> "datetime2";
      default -> value;
    };
  }

  /** Replaces the result of one method of an object. */
  @FunctionalInterface
  private interface ResultReplacer {
    Object replace(Object[] args, Object result) throws SQLException;
  }

  /** @return a proxy of {@code delegate} whose method {@code name} passes its result to {@code replacer} */
  private static <T> T wrap(Class<T> type, T delegate, String name, ResultReplacer replacer) {
    final ClassLoader loader = H2SqlServerDataSource.class.getClassLoader();
    return type.cast(Proxy.newProxyInstance(loader, new Class<?>[] {type}, (proxy, method, args) -> {
      final Object result;
      try {
        result = method.invoke(delegate, args);
      } catch (InvocationTargetException e) {
        throw e.getCause();
      }
      return method.getName().equals(name) ? replacer.replace(args, result) : result;
    }));
  }
}
