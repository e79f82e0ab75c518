package com.ixdaro.database.sql.internal;

import com.ixdaro.database.sql.api.schema.EmulatedTimeTravelDescription;

import java.time.Duration;

/** Settings of an external SQL database, common to every connector. */
public interface ISqlDatabaseSettings {

  /** @return how many sub-queries one multi-step query may run */
  int maxSubQueriesAllowedInMultiStepQuery();

  /** @return how queries by key are run, or null */
  String getByKeyBehavior();

  /** @return whether to use the clustering fields of the tables */
  boolean useClusteringFields();

  /** @return how long a query feeding the application's data may take */
  Duration feedingQueryTimeout();

  /** @return the emulated time travel, or null for none */
  EmulatedTimeTravelDescription emulatedTimeTravelDescription();
}
