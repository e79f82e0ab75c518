package io.vallarel.stubs.bigquery;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.util.Data;
import com.google.api.services.bigquery.model.Dataset;
import com.google.api.services.bigquery.model.DatasetReference;
import com.google.api.services.bigquery.model.QueryParameter;
import com.google.api.services.bigquery.model.QueryRequest;
import com.google.api.services.bigquery.model.QueryResponse;
import com.google.api.services.bigquery.model.Table;
import com.google.api.services.bigquery.model.TableCell;
import com.google.api.services.bigquery.model.TableFieldSchema;
import com.google.api.services.bigquery.model.TableReference;
import com.google.api.services.bigquery.model.TableRow;
import com.google.api.services.bigquery.model.TableSchema;
import com.google.cloud.NoCredentials;
import com.google.cloud.Tuple;
import com.google.cloud.bigquery.BigQueryException;
import com.google.cloud.bigquery.BigQueryOptions;
import com.google.cloud.bigquery.spi.v2.HttpBigQueryRpc;
import com.google.cloud.http.HttpTransportOptions;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Stand-in for the BigQuery service: serves, from an H2 database, the calls that the BigQuery
 * connector makes through the client library. An H2 schema is a dataset (INFORMATION_SCHEMA left
 * out), in the one project of the client's credentials. The H2 URL is the system property {@value
 * #H2_URL_PROPERTY} (default {@value #DEFAULT_H2_URL}).
 *
 * <p>The client library casts its RPC to {@link HttpBigQueryRpc}, so this extends it and overrides
 * the calls that the library makes for the served operations: list datasets, list tables, get a
 * table, run a query with named parameters. Any other call reaches an HTTP transport that refuses
 * it: no request leaves the process.
 */
public class H2BigQueryRpc extends HttpBigQueryRpc {

  /** The system property holding the JDBC URL of the H2 database. */
  public static final String H2_URL_PROPERTY = "bigquery.stub.h2.url";

  /** The H2 database used when the property is not set. */
  public static final String DEFAULT_H2_URL = "jdbc:h2:mem:bigquery;DB_CLOSE_DELAY=-1";

  /** The back-quoted names and the named parameters of a query. */
  private static final Pattern QUERY_TOKENS = Pattern.compile("`([^`]*)`|@(\\w+)");

  /**
   * H2 counts modifications but does not date them: the time at which the stand-in first saw each
   * table's current count (URL and table → {count, epoch millis}).
   */
  private static final Map<String, long[]> MODIFICATIONS = new ConcurrentHashMap<>();

  private final String projectId;

  private final String url;

  /**
   * Builds the RPC of a client.
   *
   * @param options the client's options; their project is the credentials' one
   */
  public H2BigQueryRpc(BigQueryOptions options) {
    super(offline(options));
    this.projectId = options.getProjectId();
    this.url = System.getProperty(H2_URL_PROPERTY, DEFAULT_H2_URL);
  }

  /** The options with no credentials and a transport that refuses every request. */
  private static BigQueryOptions offline(BigQueryOptions options) {
    final HttpTransport refusing =
        new HttpTransport() {
          @Override
          protected LowLevelHttpRequest buildRequest(String method, String requestUrl) {
            throw new UnsupportedOperationException(
                "The BigQuery stand-in does not serve " + method + " " + requestUrl);
          }
        };
    return options.toBuilder()
        .setCredentials(NoCredentials.getInstance())
        .setTransportOptions(HttpTransportOptions.newBuilder().setHttpTransportFactory(() -> refusing).build())
        .build();
  }

  @Override
  public Tuple<String, Iterable<Dataset>> listDatasetsSkipExceptionTranslation(
      String project, Map<Option, ?> options) {
    checkProject(project);
    final List<String> names =
        list(
            "SELECT SCHEMA_NAME FROM INFORMATION_SCHEMA.SCHEMATA"
                + " WHERE SCHEMA_NAME <> 'INFORMATION_SCHEMA' ORDER BY SCHEMA_NAME");
    final List<Dataset> datasets = new ArrayList<>();
    for (String name : names) {
      datasets.add(
          new Dataset()
              .setId(project + ":" + name)
              .setDatasetReference(new DatasetReference().setProjectId(project).setDatasetId(name)));
    }
    return Tuple.of(null, datasets);
  }

  @Override
  public Tuple<String, Iterable<Table>> listTablesSkipExceptionTranslation(
      String project, String dataset, Map<Option, ?> options) {
    checkProject(project);
    final List<Table> tables = new ArrayList<>();
    for (String name :
        list("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ? ORDER BY TABLE_NAME", dataset)) {
      tables.add(table(project, dataset, name));
    }
    return Tuple.of(null, tables);
  }

  @Override
  public Table getTableSkipExceptionTranslation(
      String project, String dataset, String table, Map<Option, ?> options) {
    checkProject(project);
    return withConnection(
        connection -> {
          final long modifications;
          try (PreparedStatement statement =
              connection.prepareStatement(
                  "SELECT LAST_MODIFICATION FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?")) {
            statement.setString(1, dataset);
            statement.setString(2, table);
            try (ResultSet rs = statement.executeQuery()) {
              if (!rs.next()) {
                throw notFound("Table " + project + ":" + dataset + "." + table);
              }
              modifications = rs.getLong(1);
            }
          }
          final List<TableFieldSchema> fields = new ArrayList<>();
          try (PreparedStatement statement =
              connection.prepareStatement(
                  "SELECT c.COLUMN_NAME, c.DATA_TYPE, e.DATA_TYPE, c.IS_NULLABLE"
                      + " FROM INFORMATION_SCHEMA.COLUMNS c LEFT JOIN INFORMATION_SCHEMA.ELEMENT_TYPES e"
                      + " ON e.OBJECT_SCHEMA = c.TABLE_SCHEMA AND e.OBJECT_NAME = c.TABLE_NAME"
                      + " AND e.COLLECTION_TYPE_IDENTIFIER = c.DTD_IDENTIFIER"
                      + " WHERE c.TABLE_SCHEMA = ? AND c.TABLE_NAME = ? ORDER BY c.ORDINAL_POSITION")) {
            statement.setString(1, dataset);
            statement.setString(2, table);
            try (ResultSet rs = statement.executeQuery()) {
              while (rs.next()) {
                fields.add(field(rs.getString(1), rs.getString(2), rs.getString(3), "YES".equals(rs.getString(4))));
              }
            }
          }
          final long[] seen =
              MODIFICATIONS.compute(
                  url + "|" + dataset + "." + table,
                  (key, old) ->
                      old != null && old[0] == modifications
                          ? old
                          : new long[] {modifications, System.currentTimeMillis()});
          return table(project, dataset, table)
              .setSchema(new TableSchema().setFields(fields))
              .setLastModifiedTime(BigInteger.valueOf(seen[1]));
        });
  }

  @Override
  public QueryResponse queryRpcSkipExceptionTranslation(String project, QueryRequest request) {
    checkProject(project);
    final Map<String, QueryParameter> parameters =
        request.getQueryParameters() == null
            ? Map.of()
            : request.getQueryParameters().stream()
                .collect(Collectors.toMap(QueryParameter::getName, Function.identity()));
    final List<String> names = new ArrayList<>();
    final String sql = toH2(request.getQuery(), names);
    final long start = System.nanoTime();
    return withConnection(
        connection -> {
          if (request.getJobTimeoutMs() != null) {
            // BigQuery stops a query past its job timeout.
            try (Statement timeout = connection.createStatement()) {
              timeout.execute("SET QUERY_TIMEOUT " + request.getJobTimeoutMs());
            }
          }
          try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < names.size(); i++) {
              final QueryParameter parameter = parameters.get(names.get(i));
              if (parameter == null) {
                throw new BigQueryException(400, "Query parameter '" + names.get(i) + "' not found");
              }
              statement.setObject(i + 1, value(parameter));
            }
            try (ResultSet rs = statement.executeQuery()) {
              final ResultSetMetaData metaData = rs.getMetaData();
              final List<TableFieldSchema> fields = new ArrayList<>();
              for (int i = 1; i <= metaData.getColumnCount(); i++) {
                final String type = metaData.getColumnTypeName(i);
                final boolean array = type.endsWith(" ARRAY");
                fields.add(
                    field(
                        metaData.getColumnLabel(i),
                        array ? "ARRAY" : type,
                        array ? type.substring(0, type.length() - " ARRAY".length()) : null,
                        true));
              }
              final List<TableRow> rows = new ArrayList<>();
              while (rs.next()) {
                final List<TableCell> cells = new ArrayList<>();
                for (int i = 0; i < fields.size(); i++) {
                  cells.add(new TableCell().setV(cell(fields.get(i), rs.getObject(i + 1))));
                }
                rows.add(new TableRow().setF(cells));
              }
              // BigQuery stops a job past its timeout. H2 checks its own timeout only every so many
              // rows, so the time is checked when the query ends.
              final Long timeoutMs = request.getJobTimeoutMs();
              if (timeoutMs != null && System.nanoTime() - start > timeoutMs * 1_000_000) {
                throw new BigQueryException(400, "Job timed out after " + timeoutMs + " ms");
              }
              return new QueryResponse()
                  .setJobComplete(true)
                  .setSchema(new TableSchema().setFields(fields))
                  .setRows(rows)
                  .setTotalRows(BigInteger.valueOf(rows.size()));
            }
          }
        });
  }

  /**
   * Translates a BigQuery query to H2: each {@code @name} becomes a JDBC parameter (its name added
   * to {@code names}), and each back-quoted name is double-quoted, without the project.
   */
  private String toH2(String sql, List<String> names) {
    final Matcher matcher = QUERY_TOKENS.matcher(sql);
    final StringBuilder h2 = new StringBuilder();
    while (matcher.find()) {
      final String replacement;
      if (matcher.group(1) != null) {
        final List<String> parts = new ArrayList<>(List.of(matcher.group(1).split("\\.")));
        if (parts.size() == 3 && parts.get(0).equals(projectId)) {
          parts.remove(0);
        }
        replacement =
            parts.stream().map(part -> '"' + part.replace("\"", "\"\"") + '"').collect(Collectors.joining("."));
      } else {
        names.add(matcher.group(2));
        replacement = "?";
      }
      matcher.appendReplacement(h2, Matcher.quoteReplacement(replacement));
    }
    matcher.appendTail(h2);
    return h2.toString();
  }

  /** The JDBC value of a query parameter. */
  private static Object value(QueryParameter parameter) {
    final String text = parameter.getParameterValue().getValue();
    // Other types go as text, which H2 converts to the type they are compared with.
    return switch (parameter.getParameterType().getType()) {
      case "INT64" -> Long.valueOf(text);
      case "FLOAT64" -> Double.valueOf(text);
      case "BOOL" -> Boolean.valueOf(text);
      case "NUMERIC" -> new BigDecimal(text);
      default -> text;
    };
  }

  /** A field of a BigQuery schema from an H2 column: arrays are REPEATED. */
  private static TableFieldSchema field(String name, String h2Type, String elementType, boolean nullable) {
    final boolean array = "ARRAY".equals(h2Type);
    return new TableFieldSchema()
        .setName(name)
        .setType(bigQueryType(array ? elementType : h2Type))
        .setMode(array ? "REPEATED" : nullable ? "NULLABLE" : "REQUIRED");
  }

  /** The BigQuery type of an H2 type; texts and the types without a match are strings. */
  private static String bigQueryType(String h2Type) {
    return switch (h2Type) {
      case "TINYINT", "SMALLINT", "INTEGER", "BIGINT" -> "INTEGER";
      case "NUMERIC", "DECIMAL" -> "NUMERIC";
      case "REAL", "DOUBLE PRECISION", "DECFLOAT" -> "FLOAT";
      case "BOOLEAN" -> "BOOLEAN";
      case "DATE" -> "DATE";
      case "TIME" -> "TIME";
      case "TIMESTAMP" -> "DATETIME";
      case "TIMESTAMP WITH TIME ZONE" -> "TIMESTAMP";
      case "BINARY", "BINARY VARYING", "BINARY LARGE OBJECT" -> "BYTES";
      case "JSON" -> "JSON";
      default -> "STRING";
    };
  }

  /**
   * The value of a result cell as BigQuery sends it: text, {@link Data#NULL_STRING} for null, and
   * for a REPEATED field a list of cells (empty for a null array, as BigQuery has no null arrays).
   */
  private static Object cell(TableFieldSchema field, Object value) throws SQLException {
    if ("REPEATED".equals(field.getMode())) {
      final List<TableCell> cells = new ArrayList<>();
      if (value != null) {
        for (Object element : (Object[]) ((Array) value).getArray()) {
          cells.add(new TableCell().setV(text(field.getType(), element)));
        }
      }
      return cells;
    }
    return text(field.getType(), value);
  }

  /** The text of a value; a TIMESTAMP is in seconds since the epoch, as BigQuery sends it. */
  private static Object text(String type, Object value) {
    if (value == null) {
      return Data.NULL_STRING;
    } else if (value instanceof byte[] bytes) {
      return "JSON".equals(type)
          ? new String(bytes, StandardCharsets.UTF_8)
          : Base64.getEncoder().encodeToString(bytes);
    } else if (value instanceof OffsetDateTime time) {
      final Instant instant = time.toInstant();
      return BigDecimal.valueOf(instant.getEpochSecond())
          .add(BigDecimal.valueOf(instant.getNano(), 9))
          .toPlainString();
    } else if (value instanceof Timestamp time) {
      return time.toLocalDateTime().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
    } else if (value instanceof Time time) {
      return time.toLocalTime().format(DateTimeFormatter.ISO_LOCAL_TIME);
    } else if (value instanceof java.sql.Date date) {
      return date.toLocalDate().toString();
    } else if (value instanceof BigDecimal decimal) {
      return decimal.toPlainString();
    }
    return value.toString();
  }

  private static Table table(String project, String dataset, String table) {
    return new Table()
        .setId(project + ":" + dataset + "." + table)
        .setType("TABLE")
        .setTableReference(
            new TableReference().setProjectId(project).setDatasetId(dataset).setTableId(table));
  }

  /** The first column of a query's rows. */
  private List<String> list(String sql, String... parameters) {
    return withConnection(
        connection -> {
          try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < parameters.length; i++) {
              statement.setString(i + 1, parameters[i]);
            }
            final List<String> values = new ArrayList<>();
            try (ResultSet rs = statement.executeQuery()) {
              while (rs.next()) {
                values.add(rs.getString(1));
              }
            }
            return values;
          }
        });
  }

  /** Only the credentials' project exists. */
  private void checkProject(String project) {
    if (!projectId.equals(project)) {
      throw notFound("Project " + project);
    }
  }

  private static BigQueryException notFound(String what) {
    return new BigQueryException(404, "Not found: " + what);
  }

  /** Runs a task on a new connection; H2 errors are BigQuery errors that are not retried. */
  private <T> T withConnection(SqlTask<T> task) {
    try (Connection connection = DriverManager.getConnection(url)) {
      return task.run(connection);
    } catch (SQLException e) {
      throw new BigQueryException(400, e.getMessage(), e);
    }
  }

  /** A task on a connection. */
  @FunctionalInterface
  private interface SqlTask<T> {
    T run(Connection connection) throws SQLException;
  }
}
