package com.ixdaro.database.sql.internal.jdbc.query;

import com.ixdaro.database.internal.query.IPartitionedAggregateResultAcceptor;
import com.ixdaro.database.internal.query.runner.AggregateRunnableQuery;
import com.ixdaro.database.sql.internal.jdbc.BaseResultSetReader;
import com.ixdaro.database.sql.internal.jdbc.BaseResultSetReaderFactory;
import com.ixdaro.database.sql.internal.jdbc.DefaultResultSetReader;
import com.ixdaro.database.sql.internal.jdbc.JdbcDataVersion;
import com.ixdaro.database.sql.internal.jdbc.JdbcDiscoverer;
import com.ixdaro.database.sql.internal.jdbc.connection.AJdbcConfiguration;
import com.ixdaro.database.sql.internal.query.AggregateQuerySqlGenerator;
import com.ixdaro.database.sql.internal.query.ComputedQueryWithNamedParameters;
import com.ixdaro.tech.chunks.api.types.IFieldType;
import com.ixdaro.tech.core.api.exceptions.IxdaRoRuntimeException;
import com.ixdaro.tech.core.api.util.Pair;
import com.ixdaro.tech.records.api.IRecord;
import com.ixdaro.tech.records.api.IRecordFormat;
import com.ixdaro.tech.records.internal.cursor.RecordArrayCursor;

import java.sql.Connection;
import java.sql.JDBCType;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountedCompleter;
import java.util.concurrent.Executors;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

/**
 * Runs one aggregate query on a JDBC database: writes its SQL from the version's schema with the
 * configuration's flavour, runs it on a new connection with the values as positional parameters,
 * reads the rows through the flavour's readers and hands them to the acceptor as one partition of
 * records. The statement is cancelled when the query passes its timeout (the shorter of the
 * query's and the configuration's).
 */
public class JdbcAggregatedQueryTask extends CountedCompleter<Void> {

  /** Runs the tasks; they block on JDBC. */
  private static final ForkJoinPool POOL = new ForkJoinPool(Math.max(4, Runtime.getRuntime().availableProcessors()));

  /** Cancels the statements past their timeout. */
  private static final ScheduledExecutorService TIMEOUTS =
      Executors.newSingleThreadScheduledExecutor(
          r -> {
            final Thread thread = new Thread(r, "jdbc-query-timeout");
            thread.setDaemon(true);
            return thread;
          });

  private final AggregateRunnableQuery runnableQuery;
  private final JdbcDataVersion version;
  private final IPartitionedAggregateResultAcceptor acceptor;

  /**
   * Constructor.
   *
   * @param parent the completer to complete when done
   * @param runnableQuery the query and its timeout
   * @param version the version to query
   * @param acceptor receives the result
   */
  public JdbcAggregatedQueryTask(
      CountedCompleter<?> parent,
      AggregateRunnableQuery runnableQuery,
      JdbcDataVersion version,
      IPartitionedAggregateResultAcceptor acceptor) {
    super(parent);
    this.runnableQuery = runnableQuery;
    this.version = version;
    this.acceptor = acceptor;
  }

  /**
   * Submits a task to the pool of the JDBC queries.
   *
   * @param task the task
   */
  public static void submit(JdbcAggregatedQueryTask task) {
    POOL.execute(task);
  }

  @Override
  public void compute() {
    try {
      final IJdbcFlavor flavor = version.getConfiguration().getSqlFlavor();
      final ComputedQueryWithNamedParameters computed =
          AggregateQuerySqlGenerator.compute(version.getDatabaseSchema(), runnableQuery.getQuery(), flavor);
      final IRecordFormat format = computed.getRecordFormat();
      final List<IRecord> records = new ArrayList<>();
      execute(computed, flavor, values -> records.add(format.newRecord(computed.toRecordValues(values))));
      acceptor.accept(0, new RecordArrayCursor(format, records.toArray(IRecord[]::new)));
      tryComplete();
    } catch (RuntimeException | Error e) {
      completeExceptionally(e);
    }
  }

  /** Runs the SQL and gives the column values of each row. */
  private void execute(ComputedQueryWithNamedParameters computed, IJdbcFlavor flavor, Consumer<Object[]> rows) {
    final AJdbcConfiguration configuration = version.getConfiguration();
    final List<Object> parameters = new ArrayList<>();
    final String sql = computed.getQuery().toPositional(flavor.sqlDialect().namedParameterPrefix(), parameters);
    final Duration timeout = timeout(configuration);
    final AtomicBoolean timedOut = new AtomicBoolean();
    try (Connection connection = configuration.openConnection();
        PreparedStatement statement = connection.prepareStatement(sql)) {
      for (int i = 0; i < parameters.size(); i++) {
        statement.setObject(i + 1, parameters.get(i));
      }
      final ScheduledFuture<?> cancel =
          TIMEOUTS.schedule(
              () -> {
                timedOut.set(true);
                statement.cancel();
                return null;
              },
              timeout.toNanos(),
              TimeUnit.NANOSECONDS);
      try (ResultSet resultSet = statement.executeQuery()) {
        final List<BaseResultSetReader> readers = readers(resultSet.getMetaData(), computed.getColumnTypes(), flavor);
        while (resultSet.next() && !timedOut.get()) {
          final Object[] values = new Object[readers.size()];
          for (int i = 0; i < values.length; i++) {
            values[i] = readers.get(i).read(resultSet);
          }
          rows.accept(values);
        }
      } catch (SQLException e) {
        if (!timedOut.get()) {
          throw e;
        }
      } finally {
        cancel.cancel(false);
      }
      if (timedOut.get()) {
        throw new IxdaRoRuntimeException(
            "The query passed its timeout of " + timeout + ": " + sql, new TimeoutException());
      }
    } catch (SQLException e) {
      throw new IxdaRoRuntimeException("The query failed: " + sql, e);
    }
  }

  /** The shorter of the query's timeout and the configuration's. */
  private Duration timeout(AJdbcConfiguration configuration) {
    final Duration max = configuration.getMaxQueryTimeout();
    final Duration timeout = runnableQuery.getTimeout();
    if (timeout == null || (max != null && max.compareTo(timeout) < 0)) {
      return max;
    }
    return timeout;
  }

  /** The reader of each column: the flavour's custom one for its JDBC type and class, else the default. */
  private static List<BaseResultSetReader> readers(
      ResultSetMetaData metaData, List<IFieldType> types, IJdbcFlavor flavor) throws SQLException {
    final Map<Pair<JDBCType, Class<?>>, BaseResultSetReaderFactory> custom = flavor.customReaderMapping();
    final List<BaseResultSetReader> readers = new ArrayList<>();
    for (int i = 0; i < types.size(); i++) {
      final BaseResultSetReaderFactory factory =
          custom.get(new Pair<>(JdbcDiscoverer.toJdbcType(metaData.getColumnType(i + 1)), types.get(i).getDataClass()));
      readers.add(factory == null ? new DefaultResultSetReader(i + 1, types.get(i)) : factory.create(i + 1));
    }
    return readers;
  }
}
