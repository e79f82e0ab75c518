/*
 * Runs one aggregate query on a JDBC version by wrapping the version, the query with its timeout
 * and the acceptor into a JdbcAggregatedQueryTask and submitting it to that task's pool. run
 * blocks the calling thread until the task finishes, through DatabaseQueryUtil. runAsync instead
 * hangs the task under the caller's completer and returns at once.
 */
package com.ixdaro.database.sql.internal.jdbc.query;

import com.ixdaro.database.internal.query.DatabaseQueryUtil;
import com.ixdaro.database.internal.query.IAggregateQueryBuilder;
import com.ixdaro.database.internal.query.IPartitionedAggregateResultAcceptor;
import com.ixdaro.database.internal.query.runner.AggregateRunnableQuery;
import com.ixdaro.database.sql.internal.jdbc.JdbcDataVersion;
import com.ixdaro.tech.concurrency.api.ICompletionSync;

import java.util.concurrent.CountedCompleter;

import lombok.RequiredArgsConstructor;

/** Runs one aggregate query on a JDBC database, blocking or under a parent completer. */
@RequiredArgsConstructor
public class JdbcAggregatedQueryRunner implements IAggregateQueryBuilder.IAggregateQueryRunnerWithAcceptor {

  private final JdbcDataVersion version;
  private final AggregateRunnableQuery runnableQuery;
  private final IPartitionedAggregateResultAcceptor acceptor;

  @Override
  public ICompletionSync run() {
    return DatabaseQueryUtil.runQueryInThreadAndBlock(this::createQueryTask, JdbcAggregatedQueryTask::submit);
  }

  @Override
  public void runAsync(CountedCompleter<?> parentCompleter) {
    final JdbcAggregatedQueryTask task = createQueryTask(parentCompleter);
    // The parent's pending count must be raised before submitting, or the task's tryComplete could
    // complete the parent before this task is counted.
    parentCompleter.addToPendingCount(1);
    JdbcAggregatedQueryTask.submit(task);
  }

  private JdbcAggregatedQueryTask createQueryTask(CountedCompleter<?> parent) {
    return new JdbcAggregatedQueryTask(parent, runnableQuery, version, acceptor);
  }
}
