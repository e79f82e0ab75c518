package com.ixdaro.database.sql.internal.query.timetravel;

/** Follows the versions of the external tables. */
public interface ITimeTravelService {

  /** @return a snapshot of the current versions of the tables */
  ITimeTravelInformation takeTimeTravelInformationSnapshot();

  /** A service whose table versions are timestamps. */
  interface ITimestampTimeTravelService extends ITimeTravelService {}
}
