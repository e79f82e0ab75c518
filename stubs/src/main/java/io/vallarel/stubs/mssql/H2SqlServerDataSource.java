package io.vallarel.stubs.mssql;

import com.microsoft.sqlserver.jdbc.SQLServerDataSource;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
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
 * <p>H2 reports a {@code datetimeoffset} column as {@code TIMESTAMP WITH TIME ZONE} (type code
 * {@link Types#TIMESTAMP_WITH_TIMEZONE}); as SQL Server's driver does, the column metadata and the
 * result-set metadata of a prepared statement's query give it SQL Server's vendor type code
 * {@link microsoft.sql.Types#DATETIMEOFFSET} and the type name {@code datetimeoffset} instead.
 *
 * <p>Use: {@code new H2SqlServerDataSource("jdbc:h2:mem:db;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE")}.
 */
public class H2SqlServerDataSource extends SQLServerDataSource {

  private static final long serialVersionUID = 1L;

  /** The columns of {@code DATA_TYPE} and {@code TYPE_NAME} in the result of {@link DatabaseMetaData#getColumns}. */
  private static final int DATA_TYPE_COLUMN = 5;
  private static final int TYPE_NAME_COLUMN = 6;

  /** SQL Server's name of the type that H2 calls {@code TIMESTAMP WITH TIME ZONE}. */
  private static final String DATETIMEOFFSET = "datetimeoffset";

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
    return wrap(Connection.class, DriverManager.getConnection(h2Url), (method, args, result) -> switch (method) {
      case "getMetaData" -> wrap(DatabaseMetaData.class, (DatabaseMetaData) result, (method2, args2, columns) ->
          method2.equals("getColumns") ? sqlServerColumns((ResultSet) columns) : columns);
      case "prepareStatement" -> wrap(PreparedStatement.class, (PreparedStatement) result, (method2, args2, rs) ->
          method2.equals("executeQuery") ? sqlServerResultSet((ResultSet) rs) : rs);
      default -> result;
    });
  }

  @Override
  public Connection getConnection(String user, String password) {
    return getConnection();
  }

  /** @return the result of getColumns, giving SQL Server's DATA_TYPE and TYPE_NAME */
  private static ResultSet sqlServerColumns(ResultSet columns) {
    return wrap(ResultSet.class, columns, (method, args, value) -> switch (method) {
      case "getInt" -> isColumn(args[0], "DATA_TYPE", DATA_TYPE_COLUMN) ? sqlServerTypeCode((int) value) : value;
      case "getString" -> isColumn(args[0], "TYPE_NAME", TYPE_NAME_COLUMN)
          ? sqlServerTypeName(columns.getInt("DATA_TYPE"), columns.getInt("DECIMAL_DIGITS"), value)
          : value;
      default -> value;
    });
  }

  /** @return the result set of a query, whose metadata gives SQL Server's type of a datetimeoffset column */
  private static ResultSet sqlServerResultSet(ResultSet resultSet) {
    return wrap(ResultSet.class, resultSet, (method, args, metaData) -> !method.equals("getMetaData") ? metaData
        : wrap(ResultSetMetaData.class, (ResultSetMetaData) metaData, (method2, args2, value) -> switch (method2) {
          case "getColumnType" -> sqlServerTypeCode((int) value);
          case "getColumnTypeName" ->
              ((ResultSetMetaData) metaData).getColumnType((int) args2[0]) == Types.TIMESTAMP_WITH_TIMEZONE
                  ? DATETIMEOFFSET
                  : value;
          default -> value;
        }));
  }

  /** @return whether a column given by label or index is the one named */
  private static boolean isColumn(Object column, String label, int index) {
    return label.equalsIgnoreCase(String.valueOf(column)) || Integer.valueOf(index).equals(column);
  }

  /** @return SQL Server's code of a datetimeoffset column's type, else the H2 code */
  private static int sqlServerTypeCode(int h2TypeCode) {
    return h2TypeCode == Types.TIMESTAMP_WITH_TIMEZONE ? microsoft.sql.Types.DATETIMEOFFSET : h2TypeCode;
  }

  /** @return SQL Server's name of a date-time type, else the name that H2 gives */
  private static Object sqlServerTypeName(int h2TypeCode, int fractionalDigits, Object h2TypeName) {
    if (h2TypeCode == Types.TIMESTAMP_WITH_TIMEZONE) {
      return DATETIMEOFFSET;
    }
    if (h2TypeCode != Types.TIMESTAMP) {
      return h2TypeName;
    }
    return switch (fractionalDigits) {
      case 0 -> "smalldatetime";
      case 3 -> "datetime";
      case 7 -> "datetime2";
      default -> h2TypeName;
    };
  }

  /** Replaces the result of the methods of an object. */
  @FunctionalInterface
  private interface ResultReplacer {
    Object replace(String method, Object[] args, Object result) throws SQLException;
  }

  /** @return a proxy of {@code delegate} that passes the result of each method to {@code replacer} */
  private static <T> T wrap(Class<T> type, T delegate, ResultReplacer replacer) {
    final ClassLoader loader = H2SqlServerDataSource.class.getClassLoader();
    return type.cast(Proxy.newProxyInstance(loader, new Class<?>[] {type}, (proxy, method, args) -> {
      final Object result;
      try {
        result = method.invoke(delegate, args);
      } catch (InvocationTargetException e) {
        throw e.getCause();
      }
      return replacer.replace(method.getName(), args, result);
    }));
  }
}
