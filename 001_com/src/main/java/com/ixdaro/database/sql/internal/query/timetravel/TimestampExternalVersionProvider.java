package com.ixdaro.database.sql.internal.query.timetravel;

import com.ixdaro.database.sql.api.schema.SqlTableId;

import java.time.Instant;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;

/** Native time travel: the version of each table is the time of its last modification. */
@RequiredArgsConstructor
public class TimestampExternalVersionProvider implements ITimeTravelService.ITimestampTimeTravelService {

  /** The tables followed. */
  private final List<SqlTableId> tables;

  /** Reads their last modification times. */
  private final ILastModificationTimeFetcher fetcher;

  @Override
  public TableTimestamps takeTimeTravelInformationSnapshot() {
    return new TableTimestamps(fetcher.fetchLastModificationTimes(tables));
  }

  /** Reads the last modification times of tables from the external database. */
  @FunctionalInterface
  public interface ILastModificationTimeFetcher {

    /**
     * Reads the last modification times of tables.
     *
     * @param tables the tables
     * @return the time of each table
     */
    Map<SqlTableId, Instant> fetchLastModificationTimes(List<SqlTableId> tables);
  }

  /**
   * The versions of the tables at a snapshot.
   *
   * @param timestamps the last modification time of each table
   */
  public record TableTimestamps(Map<SqlTableId, Instant> timestamps) implements ITimeTravelInformation {}
}
