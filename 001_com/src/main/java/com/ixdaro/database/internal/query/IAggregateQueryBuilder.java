package com.ixdaro.database.internal.query;

import com.ixdaro.tech.concurrency.api.ICompletionSync;

import java.time.Duration;
import java.util.concurrent.CountedCompleter;

/** Builds the run of one aggregate query: a timeout, then an acceptor of its result. */
@FunctionalInterface
public interface IAggregateQueryBuilder {

  /**
   * Sets the timeout of the query.
   *
   * @param timeout the longest time the query may take
   * @return the query with its timeout
   */
  IAggregateQueryRunnerWithTimeout withTimeout(Duration timeout);

  /** An aggregate query with its timeout. */
  @FunctionalInterface
  interface IAggregateQueryRunnerWithTimeout {

    /**
     * Sets the acceptor of the result.
     *
     * @param resultAcceptor receives the result
     * @return the query ready to run
     */
    IAggregateQueryRunnerWithAcceptor withAcceptor(IPartitionedAggregateResultAcceptor resultAcceptor);
  }

  /** An aggregate query ready to run. */
  interface IAggregateQueryRunnerWithAcceptor {

    /**
     * Runs the query and waits until the acceptor has received the whole result.
     *
     * @return the sync of the completed query
     * @throws RuntimeException the failure of the query, e.g. past its timeout
     */
    ICompletionSync run();

    /**
     * Runs the query in the background, as a pending child of the given completer: the parent's
     * pending count is raised, and lowered (or the parent completed exceptionally) when done.
     *
     * @param parentCompleter the parent completer
     */
    void runAsync(CountedCompleter<?> parentCompleter);
  }
}
