package com.ixdaro.database.internal.query;

import java.time.Duration;

/**
 * An aggregate query with its timeout, over the runner that made it.
 *
 * @param <T> the type of the underlying runner
 */
public abstract class AWithTimeoutHasAggregatedRunnableQuery<T>
    implements IAggregateQueryBuilder.IAggregateQueryRunnerWithTimeout {

  /** The runner of the query. */
  protected final T underlying;

  /** The longest time the query may take. */
  protected final Duration timeout;

  /**
   * Constructor.
   *
   * @param underlying the runner of the query
   * @param timeout the longest time the query may take
   */
  protected AWithTimeoutHasAggregatedRunnableQuery(T underlying, Duration timeout) {
    this.underlying = underlying;
    this.timeout = timeout;
  }
}
