package com.ixdaro.tech.core.api.util;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Immutable {@link IPair}, equal to another pair holding equal values (usable as a map key).
 *
 * @param <L> the type of the left value
 * @param <R> the type of the right value
 */
@Getter
@EqualsAndHashCode
@RequiredArgsConstructor
public class Pair<L, R> implements IPair<L, R> {

  private final L left;
  private final R right;
}
