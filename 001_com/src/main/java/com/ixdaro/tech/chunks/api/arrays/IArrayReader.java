package com.ixdaro.tech.chunks.api.arrays;

/**
 * A {@link IPositionalReader} over a bounded array of values: positions go from 0 to
 * {@link #size()} - 1.
 */
public interface IArrayReader extends IPositionalReader {

  /** @return the number of readable positions */
  int size();
}
