/*
 * Presents an underlying record reader under a different field layout, where field i of this view
 * is read from field mapping[i] of the underlying reader. The mapping is fixed at construction,
 * while the reader is bound later through setUnderlying and can be rebound, so setUnderlying must
 * run before any read. createMapping builds the index array, with -1 marking target positions that
 * have no source field. RecordMapper binds one IRecord at construction and refuses rebinding, and
 * IdentityRecordMapper forwards every index unchanged.
 */
package com.ixdaro.tech.records.internal.impl;

import com.ixdaro.tech.records.api.IRecord;
import com.ixdaro.tech.records.api.IRecordAcceptor;
import com.ixdaro.tech.records.api.IRecordFormat;
import com.ixdaro.tech.records.api.IRecordReader;
import com.ixdaro.tech.records.internal.IRecordMapper;

import java.util.Arrays;

/**
 * A record reader mapper which allows to manipulate the schema of a record format.
 *
 */
public class RecordReaderMapper extends ARecordReader implements IRecordMapper {

	/** Followed reader. */
	protected IRecordReader underlying;
	/** Underlying format. */
	final protected IRecordFormat format;
	/** Index remapping. */
	protected int[] mapping;

	/**
	 * Constructor.
	 *
	 * @param format
	 *            Underlying format.
	 * @param mapping
	 *            Index remapping.
	 */
	public RecordReaderMapper(final IRecordFormat format, final int[] mapping) {
		// The array is kept by reference, so later changes by the caller alter the remapping; the
		// underlying reader stays null until setUnderlying is called.
		this.mapping = mapping;
		this.format = format;
	}

	@Override
	public IRecordMapper setUnderlying(final IRecordReader underlying) {
		// Returns this for chaining, and can be called again to move the same mapping onto another
		// reader.
		this.underlying = underlying;
		return this;
	}

	@Override
	public void transfer(final Object[] tuple) {
		throw new UnsupportedOperationException("TODO if really needed, currently there is no use case.");
	}

	@Override
	public void transfer(final IRecordAcceptor acceptor) {
		throw new UnsupportedOperationException("TODO if really needed, currently there is no use case.");
	}

	@Override
	public IRecordFormat getFormat() {
		return format;
	}

	@Override
	public Object read(final int fieldIndex) {
		// Index i of this view is read from index mapping[i] of the underlying reader: with
		// mapping {-1,5,2}, read(2) returns underlying.read(2) and read(1) returns
		// underlying.read(5). The typed readers and isNull below translate the index the same way.
		return underlying.read(mapping[fieldIndex]);
	}

	@Override
	public int readInt(final int fieldIndex) {
		return underlying.readInt(mapping[fieldIndex]);
	}

	@Override
	public long readLong(final int fieldIndex) {
		return underlying.readLong(mapping[fieldIndex]);
	}

	@Override
	public float readFloat(final int fieldIndex) {
		return underlying.readFloat(mapping[fieldIndex]);
	}

	@Override
	public double readDouble(final int fieldIndex) {
		return underlying.readDouble(mapping[fieldIndex]);
	}

	@Override
	public boolean readBoolean(final int fieldIndex) {
		return underlying.readBoolean(mapping[fieldIndex]);
	}

	@Override
	public int readHashCode(final int fieldIndex) {
		return underlying.readHashCode(mapping[fieldIndex]);
	}

	@Override
	public boolean isNull(final int fieldIndex) {
		return underlying.isNull(mapping[fieldIndex]);
	}

	@Override
	public String toString() {
		// Handles the unbound case so printing does not touch a reader before setUnderlying.
		if (null == underlying) {
			return "[underlying=null]";
		} else {
			final StringBuilder builder = new StringBuilder();
			builder.append('[');
			for (int i = 0; i < mapping.length; i++) {
				if (i > 0) {
					// Negative entries mark unmapped positions and print as _ without reading.
					// With mapping {5,-1,2} the output is [a,_, c], where a and c are read from
					// underlying indexes 5 and 2.
					if (mapping[i] < 0) {
						builder.append(",_");
					} else {
						builder.append(", ").append(read(i));
					}
				} else {
					if (mapping[i] < 0) {
						builder.append("_");
					} else {
						builder.append(read(i));
					}
				}
			}
			builder.append(']');
			return builder.toString();
		}
	}

	/**
	 * Creates a mapping between underlying and supplier fields.
	 *
	 * @param length
	 *            Length of mapping.
	 * @param underlying
	 *            Indices of underlying format.
	 * @param mapTo
	 *            Indices of target format.
	 * @return Created mapping.
	 */
	public static int[] createMapping(
			final int length,
			final int[] underlying,
			final int[] mapTo) {
		// Every target position starts at -1, so positions not named in mapTo stay unmapped, and
		// underlying[i] is stored at mapTo[i], with a repeated target keeping the last value.
		// Example: length 4, underlying {5,2}, mapTo {1,3} gives {-1,5,-1,2}. underlying must be
		// at least as long as mapTo, and mapTo values must lie in [0, length).
		final int[] mapping = new int[length];
		Arrays.fill(mapping, -1);
		for (int i = 0; i < mapTo.length; i++) {
			mapping[mapTo[i]] = underlying[i];
		}
		return mapping;
	}

	/**
	 * A record reader mapper which allows to manipulate the schema of a <code>IRecord</code>.
	 *
	 * @see RecordReaderMapper
	 */
	public static class RecordMapper extends RecordReaderMapper implements IRecord {

		/**
		 * Constructor.
		 *
		 * @param mapping
		 *            Index remapping.
		 * @param record
		 *            Underlying record.
		 */
		public RecordMapper(final int[] mapping, final IRecord record) {
			// No format is passed, so getFormat returns null here; the record is assigned after
			// super because the parent constructor takes no reader.
			super(null, mapping);
			underlying = record;
		}

		@Override
		public IRecordMapper setUnderlying(final IRecordReader underlying) {
			// The record is fixed by the constructor, so rebinding is rejected.
			throw new IllegalStateException("The underlying record cannot be set.");
		}

	}

	/**
	 * A record reader mapper which allows to manipulate the schema of a record reader and actually does nothing.
	 */
	public static class IdentityRecordMapper implements IRecordMapper {

		/** Underlying reader. */
		protected IRecordReader underlying;

		@Override
		public IRecordMapper setUnderlying(final IRecordReader underlying) {
			// The read, isNull and transfer methods below pass their arguments straight to this
			// reader with no index translation.
			this.underlying = underlying;
			return this;
		}

		@Override
		public boolean isNull(final int fieldIndex) {
			return underlying.isNull(fieldIndex);
		}

		@Override
		public Object read(final int fieldIndex) {
			return underlying.read(fieldIndex);
		}

		@Override
		public Object read(final String fieldName) {
			return underlying.read(fieldName);
		}

		@Override
		public IRecordFormat getFormat() {
			throw new UnsupportedOperationException("TODO if really needed, currently there is no use case.");
		}

		@Override
		public boolean readBoolean(final int fieldIndex) {
			return underlying.readBoolean(fieldIndex);
		}

		@Override
		public void transfer(final Object[] tuple) {
			underlying.transfer(tuple);
		}

		@Override
		public void transfer(final IRecordAcceptor acceptor) {
			underlying.transfer(acceptor);
		}

		@Override
		public int readHashCode(final int fieldIndex) {
			return underlying.readHashCode(fieldIndex);
		}

		@Override
		public int readInt(final int fieldIndex) {
			return underlying.readInt(fieldIndex);
		}

		@Override
		public long readLong(final int fieldIndex) {
			return underlying.readLong(fieldIndex);
		}

		@Override
		public double readDouble(final int fieldIndex) {
			return underlying.readDouble(fieldIndex);
		}

		@Override
		public float readFloat(final int fieldIndex) {
			return underlying.readFloat(fieldIndex);
		}

	}

}
