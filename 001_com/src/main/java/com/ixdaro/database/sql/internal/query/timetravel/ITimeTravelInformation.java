package com.ixdaro.database.sql.internal.query.timetravel;

/**
 * A snapshot of the versions of the external tables, taken by an {@link ITimeTravelService}, so
 * that the queries of a version read the tables as they were then.
 */
public interface ITimeTravelInformation {}
