package com.ixdaro.database.sql.internal;

import com.ixdaro.database.sql.api.schema.EmulatedTimeTravelDescription;

/** Settings of an external SQL database, common to every connector. */
public interface ISqlDatabaseSettings {

  /** @return the emulated time travel, or null for none */
  EmulatedTimeTravelDescription emulatedTimeTravelDescription();
}
