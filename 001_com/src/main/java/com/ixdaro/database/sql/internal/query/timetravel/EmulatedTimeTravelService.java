package com.ixdaro.database.sql.internal.query.timetravel;

import com.ixdaro.database.sql.api.schema.EmulatedTimeTravelDescription;

import java.time.Instant;

import lombok.RequiredArgsConstructor;

/**
 * Emulated time travel: each row holds the times it is valid from and to (see {@link
 * EmulatedTimeTravelDescription}); a snapshot is the current time of the external database, at
 * which the rows are read.
 */
@RequiredArgsConstructor
public class EmulatedTimeTravelService implements ITimeTravelService {

  /** Reads the current time of the external database. */
  private final ICurrentTimeFetcher fetcher;

  /** The columns of the validity of the rows. */
  private final EmulatedTimeTravelDescription description;

  @Override
  public EmulatedTimeTravelInformation takeTimeTravelInformationSnapshot() {
    return new EmulatedTimeTravelInformation(description, fetcher.fetchCurrentTime());
  }

  /** Reads the current time of the external database. */
  @FunctionalInterface
  public interface ICurrentTimeFetcher {

    /** @return the current time of the external database */
    Instant fetchCurrentTime();
  }

  /**
   * A snapshot: the rows valid at a time.
   *
   * @param description the columns of the validity of the rows
   * @param timestamp the time of the snapshot
   */
  public record EmulatedTimeTravelInformation(EmulatedTimeTravelDescription description, Instant timestamp)
      implements ITimeTravelInformation {}
}
