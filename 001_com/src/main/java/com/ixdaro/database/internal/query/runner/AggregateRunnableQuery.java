package com.ixdaro.database.internal.query.runner;

import com.ixdaro.database.internal.query.resolution.UnifiedApiQuery;

import java.time.Duration;

import lombok.Value;

/** An aggregate query with its timeout, ready to be run by a task. */
@Value
public class AggregateRunnableQuery {

  /** The query. */
  UnifiedApiQuery query;

  /** The longest time the query may take. */
  Duration timeout;
}
