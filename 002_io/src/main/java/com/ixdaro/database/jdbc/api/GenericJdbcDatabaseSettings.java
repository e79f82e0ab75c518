package com.ixdaro.database.jdbc.api;

import com.ixdaro.database.sql.api.schema.EmulatedTimeTravelDescription;
import com.ixdaro.database.sql.internal.ISqlDatabaseSettings;

import java.time.Duration;

import lombok.Builder;

/** Settings of a database reached through the generic JDBC connector. */
@Builder
public record GenericJdbcDatabaseSettings(
    int maxSubQueriesAllowedInMultiStepQuery,
    String getByKeyBehavior,
    boolean useClusteringFields,
    Duration feedingQueryTimeout,
    EmulatedTimeTravelDescription emulatedTimeTravelDescription)
    implements ISqlDatabaseSettings {}
