package com.ixdaro.tech.dictionaries.avinternal.impl;

import com.ixdaro.tech.dictionaries.avinternal.IWritableDictionary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plain {@link IWritableDictionary}: values are numbered in the order they are first mapped, and
 * compared with {@link Object#equals(Object)}.
 *
 * @param <K> the type of the values
 */
public class HashDictionary<K> implements IWritableDictionary<K> {

  /** The values, by position. */
  protected final List<K> values = new ArrayList<>();
  /** The position of each value. */
  protected final Map<K, Integer> positions = new HashMap<>();

  @Override
  public int getPosition(K value) {
    return positions.getOrDefault(value, -1);
  }

  @Override
  public K read(int position) {
    return values.get(position);
  }

  @Override
  public int map(K value) {
    return positions.computeIfAbsent(value, v -> {
      values.add(v);
      return values.size() - 1;
    });
  }
}
