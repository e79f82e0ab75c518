package com.ixdaro.database.api.schema;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Identifier of a database, unique within the process.
 *
 * @param id the identifier
 */
public record DatabaseId(String id) {

  private static final AtomicLong COUNTER = new AtomicLong();

  /**
   * Creates a new unique id: the qualifier followed by a counter.
   *
   * @param qualifier the qualifier of the database kind
   * @return the new id
   */
  public static DatabaseId create(String qualifier) {
    return new DatabaseId(qualifier + COUNTER.incrementAndGet());
  }
}
