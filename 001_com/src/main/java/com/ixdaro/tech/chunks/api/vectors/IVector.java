package com.ixdaro.tech.chunks.api.vectors;

import com.ixdaro.tech.chunks.api.arrays.IArrayReader;

/**
 * A vector of values, such as the content of an array (list) cell: its elements are read by
 * position, from 0 to {@link #size()} - 1.
 */
public interface IVector extends IArrayReader {
}
