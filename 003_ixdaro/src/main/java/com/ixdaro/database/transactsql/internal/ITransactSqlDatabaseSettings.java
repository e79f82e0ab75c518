package com.ixdaro.database.transactsql.internal;

import com.ixdaro.database.sql.internal.ISqlDatabaseSettings;

/** Settings of a Transact-SQL database. */
public interface ITransactSqlDatabaseSettings extends ISqlDatabaseSettings {
}
