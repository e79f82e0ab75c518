package com.ixdaro.database.bigquery.api;

import com.ixdaro.database.sql.api.schema.EmulatedTimeTravelDescription;
import com.ixdaro.database.sql.internal.ISqlDatabaseSettings;

import java.time.Duration;

import lombok.Builder;

/**
 * Settings of a database reached through the BigQuery connector.
 *
 * @param maxSubQueriesAllowedInMultiStepQuery how many sub-queries one multi-step query may run
 * @param getByKeyBehavior how queries by key are run, or null
 * @param useClusteringFields whether to use the clustering fields of the tables
 * @param feedingQueryTimeout how long a query feeding the application's data may take
 * @param emulatedTimeTravelDescription the emulated time travel, or null for none
 * @param useNativeTimeTravel whether to use BigQuery's own time travel
 * @param timeTravelDiscoveryQueryTimeout how long reading the tables' versions may take (60
 *     seconds when not given)
 */
@Builder
public record BigqueryDatabaseSettings(
    int maxSubQueriesAllowedInMultiStepQuery,
    String getByKeyBehavior,
    boolean useClusteringFields,
    Duration feedingQueryTimeout,
    EmulatedTimeTravelDescription emulatedTimeTravelDescription,
    boolean useNativeTimeTravel,
    Duration timeTravelDiscoveryQueryTimeout)
    implements ISqlDatabaseSettings {

  /** Default time to read the tables' versions. */
  private static final Duration DEFAULT_TIME_TRAVEL_DISCOVERY_QUERY_TIMEOUT = Duration.ofSeconds(60);

  /** Gives the default to a missing time-travel discovery timeout. */
  public BigqueryDatabaseSettings {
    if (timeTravelDiscoveryQueryTimeout == null) {
      timeTravelDiscoveryQueryTimeout = DEFAULT_TIME_TRAVEL_DISCOVERY_QUERY_TIMEOUT;
    }
  }

  /**
   * The settings of a connection given no options: 100 sub-queries, no clustering fields, one hour
   * to feed, native time travel.
   *
   * @return the default settings
   */
  public static BigqueryDatabaseSettings defaults() {
    return builder()
        .maxSubQueriesAllowedInMultiStepQuery(100)
        .feedingQueryTimeout(Duration.ofHours(1))
        .useNativeTimeTravel(true)
        .build();
  }

  /** @return whether versions are read from the database, natively or emulated */
  public boolean useTimeTravel() {
    return useNativeTimeTravel || emulatedTimeTravelDescription != null;
  }
}
