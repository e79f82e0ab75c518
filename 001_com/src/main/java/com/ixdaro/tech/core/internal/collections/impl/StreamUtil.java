package com.ixdaro.tech.core.internal.collections.impl;

import java.util.Collection;
import java.util.stream.IntStream;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/** Helpers to build streams. */
public final class StreamUtil {

  private StreamUtil() {}

  /**
   * Streams the elements of an iterable, sequentially.
   *
   * @param iterable the elements
   * @param <T> the type of the elements
   * @return the stream of the elements
   */
  public static <T> Stream<T> toStream(Iterable<T> iterable) {
    return StreamSupport.stream(iterable.spliterator(), false);
  }

  /**
   * Streams the indexes of a collection, from 0 to its size excluded.
   *
   * @param collection the collection
   * @return the indexes
   */
  public static IntStream ofIndexes(Collection<?> collection) {
    return IntStream.range(0, collection.size());
  }
}
