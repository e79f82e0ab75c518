package com.ixdaro.tech.bitmap.internal;

import java.util.function.IntPredicate;

/** A set of non-negative bit numbers. */
public interface IBitmap {

  /**
   * Calls the action with each set bit, in ascending order, until it returns {@code false}.
   *
   * @param action returns {@code true} to go on to the next bit, {@code false} to stop
   */
  void forEachBit(IntPredicate action);
}
