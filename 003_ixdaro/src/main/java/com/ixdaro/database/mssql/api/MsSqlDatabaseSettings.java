package com.ixdaro.database.mssql.api;

import com.ixdaro.database.sql.api.schema.EmulatedTimeTravelDescription;
import com.ixdaro.database.transactsql.internal.ITransactSqlDatabaseSettings;

import java.time.Duration;

import lombok.Builder;

/** Settings of a database reached through the MS SQL connector. */
@Builder
public record MsSqlDatabaseSettings(
    int maxSubQueriesAllowedInMultiStepQuery,
    String getByKeyBehavior,
    boolean useClusteringFields,
    Duration feedingQueryTimeout,
    EmulatedTimeTravelDescription emulatedTimeTravelDescription)
    implements ITransactSqlDatabaseSettings {}
