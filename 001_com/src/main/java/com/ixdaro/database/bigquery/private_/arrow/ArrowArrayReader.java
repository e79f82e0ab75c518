/*
 * Wraps another positional reader. Null checks pass straight through, while reads cast the
 * underlying value to IVector and return null for a vector of size zero.
 */
package com.ixdaro.database.bigquery.private_.arrow;

import com.ixdaro.tech.chunks.api.arrays.IPositionalReader;
import com.ixdaro.tech.chunks.api.vectors.IVector;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ArrowArrayReader implements IPositionalReader {

	private final IPositionalReader arrowReader;

	@Override
	public boolean isNull(final int position) {
		return this.arrowReader.isNull(position);
	}

	@Override
	public IVector read(final int position) {
		final IVector vector = (IVector) this.arrowReader.read(position);

		// An empty vector is read as null.
		if (vector.size() == 0) {
			// To callers, a zero-length vector at a position looks the same as a null one.
			return null;
		} else {
			return vector;
		}
	}

}
