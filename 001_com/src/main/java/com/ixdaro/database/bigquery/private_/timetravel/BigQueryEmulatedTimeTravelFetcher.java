package com.ixdaro.database.bigquery.private_.timetravel;

import com.ixdaro.database.bigquery.internal.BigqueryConfiguration;
import com.ixdaro.database.bigquery.private_.query.BigqueryQueryUtil;
import com.ixdaro.database.sql.internal.query.timetravel.EmulatedTimeTravelService.ICurrentTimeFetcher;
import com.google.cloud.bigquery.QueryJobConfiguration;

import java.time.Duration;
import java.time.Instant;

import lombok.RequiredArgsConstructor;

/** Reads the current time of BigQuery, the snapshot of emulated time travel, with a query. */
@RequiredArgsConstructor
public class BigQueryEmulatedTimeTravelFetcher implements ICurrentTimeFetcher {

  private final BigqueryConfiguration configuration;

  /** How long the query may take. */
  private final Duration timeout;

  @Override
  public Instant fetchCurrentTime() {
    final QueryJobConfiguration job =
        QueryJobConfiguration.newBuilder("SELECT CURRENT_TIMESTAMP").setJobTimeoutMs(timeout.toMillis()).build();
    return BigqueryQueryUtil.query(configuration, job).getValues().iterator().next().get(0).getTimestampInstant();
  }
}
