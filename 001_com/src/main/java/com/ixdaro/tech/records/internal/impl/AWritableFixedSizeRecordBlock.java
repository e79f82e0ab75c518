/*
 * Stores a fixed number of records of one format in three flat arrays: primitive bytes, null-flag
 * bytes and object slots. The record at position p occupies slice p times the per-record size in
 * each array. Typed reads and writes by position and field index are handed to the format's field
 * handler for that field, which works directly on these arrays. copy moves a whole record by raw
 * array copies between the writeStarted and writeComplete hooks. The iterator and RecordView
 * expose records as views over the same arrays, and subclasses decide through hasRecord which
 * positions hold records.
 */
package com.ixdaro.tech.records.internal.impl;

import com.ixdaro.tech.records.api.IRecordAcceptor;
import com.ixdaro.tech.records.api.IRecordFormat;
import com.ixdaro.tech.records.api.IRecordReader;
import com.ixdaro.tech.records.internal.IByteRecord;
import com.ixdaro.tech.records.internal.IWritableByteRecordBlock;
import com.ixdaro.tech.records.internal.block.ARecordBlock;

import java.util.Iterator;

/**
 * Base implementation of {@link IWritableByteRecordBlock} with a fixed capacity that cannot be expanded later.
 *
 * It is possible to {@link #copy(IByteRecord, int)} an {@link IByteRecord} with the same format, but it is
 * also possible to write directly to the buffers of the {@link IWritableByteRecordBlock}.
 *
 */
public abstract class AWritableFixedSizeRecordBlock extends ARecordBlock<IByteRecord>
		implements IWritableByteRecordBlock {

	/**
	 * The constructor casts the given format to RecordFormat, so any other IRecordFormat
	 * implementation fails there with a ClassCastException.
	 */
	protected final RecordFormat format;

	/**
	 * Each of the three storage arrays is null when the capacity is zero.
	 */
	protected final byte[] primitiveData;
	protected final byte[] nulls;
	protected final Object[] objectData;

	protected final int capacity;

	/**
	 * Per-record slice sizes are zero when the capacity is zero, so every offset computed from
	 * them is 0.
	 */
	protected final int recordPrimitiveDataSize;
	protected final int recordObjectDataSize;

	/**
	 * Constructor.
	 *
	 * @param recordCount    the fixed capacity in number of records.
	 * @param recordsFormat  the format of the records.
	 */
	protected AWritableFixedSizeRecordBlock(int recordCount, IRecordFormat recordsFormat) {
		super();
		this.capacity = recordCount;
		this.format = (RecordFormat) recordsFormat;
		// Example: with capacity 4 and a primitiveDataSize of 12, primitiveData gets 48 bytes and
		// the record at position 2 starts at byte 24.
		this.recordPrimitiveDataSize = recordCount == 0 ? 0 : format.primitiveDataSize;
		this.recordObjectDataSize = recordCount == 0 ? 0 : format.objectFieldCount;
		this.primitiveData = recordCount == 0 ? null : new byte[recordCount * format.primitiveDataSize];
		this.nulls = recordCount == 0 ? null : new byte[recordCount * format.nullFlagsSize];
		this.objectData = recordCount == 0 ? null : new Object[recordCount * format.objectFieldCount];
	}

	/**
	 * Every typed write looks up the handler for the field, and the handler finds the array and
	 * offset from this block and the position; no bounds check on position is made here.
	 */
	@Override
	public void write(int position, int fieldIndex, final Object fieldValue) {
		this.format.getFieldHandler(fieldIndex).write(this, position, fieldValue);
	}

	@Override
	public void writeBoolean(int position, int fieldIndex, final boolean fieldValue) {
		this.format.getFieldHandler(fieldIndex).writeBoolean(this, position, fieldValue);
	}

	@Override
	public void writeDouble(int position, int fieldIndex, final double fieldValue) {
		this.format.getFieldHandler(fieldIndex).writeDouble(this, position, fieldValue);
	}

	@Override
	public void writeFloat(int position, int fieldIndex, final float fieldValue) {
		this.format.getFieldHandler(fieldIndex).writeFloat(this, position, fieldValue);
	}

	@Override
	public void writeInt(int position, int fieldIndex, final int fieldValue) {
		this.format.getFieldHandler(fieldIndex).writeInt(this, position, fieldValue);
	}

	@Override
	public void writeLong(int position, int fieldIndex, final long fieldValue) {
		this.format.getFieldHandler(fieldIndex).writeLong(this, position, fieldValue);
	}

	@Override
	public void writeDefault(int position, int fieldIndex) {
		this.format.getFieldHandler(fieldIndex).writeDefault(this, position);
	}

	@Override
	public void ensureCapacity(int capacity) throws IllegalArgumentException {

		// The arrays cannot grow, so requests up to the current capacity pass silently and larger
		// ones throw.
		if (capacity > this.capacity) {
			throw new IllegalArgumentException(
					"Cannot expand the capacity to " + capacity + ". The capacity is " + this.capacity);
		}
	}

	@Override
	public int getCapacity() {
		return capacity;
	}

	@Override
	public void copy(IByteRecord record, int position) {
		// The record is copied as raw slices with no field conversion, so the source must have
		// this block's format; the copy sits between the writeStarted and writeComplete hooks for
		// the position.
		this.writeStarted(position);
		writeRecord(position, record);
		this.writeComplete(position);
	}

	@Override
	public void copy(IRecordReader next, int[] sourcePositions, int destIndex, int[] destPositions) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void clear() {
		throw new UnsupportedOperationException();
	}

	@Override
	public byte[] getPrimitiveData() {
		return primitiveData;
	}

	@Override
	public byte[] getNullFlags() {
		return nulls;
	}

	@Override
	public Object[] getObjectData() {
		return objectData;
	}

	protected void writeRecord(final int position, final IByteRecord writtenRecord) {
		// The format check runs only when assertions are enabled; otherwise a record of another
		// format is copied by slice sizes without complaint.
		assert writtenRecord
				.getFormat() == format : "All records stored in a record list should have the same format";

		// Each section is copied only when the source has that array; otherwise the destination
		// slice keeps its previous bytes or objects.
		if (writtenRecord.getPrimitiveData() != null) {
			System.arraycopy(writtenRecord.getPrimitiveData(), writtenRecord.getPrimitiveDataOffset(), primitiveData,
					position * recordPrimitiveDataSize, recordPrimitiveDataSize);
		}

		if (writtenRecord.getNullFlags() != null) {
			// Example: with nullFlagsSize 1 and position 3, one byte is copied from the source's
			// null-flag offset into nulls[3].
			System.arraycopy(writtenRecord.getNullFlags(), writtenRecord.getNullFlagsOffset(), nulls,
					position * format.nullFlagsSize,
					format.nullFlagsSize);
		}

		if (writtenRecord.getObjectData() != null) {
			System.arraycopy(writtenRecord.getObjectData(), writtenRecord.getObjectDataOffset(), objectData,
					position * recordObjectDataSize,
					recordObjectDataSize);
		}
	}

	/**
	 * Iteration walks positions from 0 upward and stops at the first position for which this
	 * returns false.
	 */
	protected abstract boolean hasRecord(int position);

	@Override
	public Iterator<IByteRecord> iterator() {
		return new RecordIterator();
	}

	@Override
	public IRecordFormat getRecordFormat() {
		return this.format;
	}

	/** Implementation of an iterator over the records of this {@link AWritableFixedSizeRecordBlock}. */
	public class RecordIterator implements Iterator<IByteRecord> {

		/**
		 * Next position handed out by next(); it only moves forward.
		 */
		protected int currentPos = 0;

		/**
		 * Constructor.
		 */
		protected RecordIterator() {
			super();
		}

		@Override
		public boolean hasNext() {
			return hasRecord(this.currentPos);
		}

		@Override
		public IByteRecord next() {
			// next does not check hasNext; each call creates a fresh view over the shared arrays,
			// so later writes to that position show through it.
			return new RecordView(currentPos++);
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException("Records cannot be removed from a RecordBlock");
		}

	}

	@Override
	public boolean isNull(int position, int fieldIndex) {
		return this.format.getFieldHandler(fieldIndex).isNull(this, position);
	}

	@Override
	public Object read(int position, int fieldIndex) {
		return this.format.getFieldHandler(fieldIndex).read(this, position);
	}

	@Override
	public int readInt(int position, int fieldIndex) {
		return this.format.getFieldHandler(fieldIndex).readInt(this, position);
	}

	@Override
	public long readLong(int position, int fieldIndex) {
		return this.format.getFieldHandler(fieldIndex).readLong(this, position);
	}

	@Override
	public double readDouble(int position, int fieldIndex) {
		return this.format.getFieldHandler(fieldIndex).readDouble(this, position);
	}

	@Override
	public float readFloat(int position, int fieldIndex) {
		return this.format.getFieldHandler(fieldIndex).readFloat(this, position);
	}

	@Override
	public boolean readBoolean(int position, int fieldIndex) {
		return this.format.getFieldHandler(fieldIndex).readBoolean(this, position);
	}

	/** Implementation of an {@link IByteRecord}  for records stored in this buffer. */
	public class RecordView extends ARecordReader implements IByteRecord {

		/**
		 * The position is fixed for the view's life; all reads go to the enclosing block at this
		 * position.
		 */
		protected final int pos;

		/**
		 * Constructor.
		 *
		 * @param pos the position of the record in this buffer.
		 */
		public RecordView(final int pos) {
			super();
			this.pos = pos;
		}

		@Override
		public IRecordFormat getFormat() {
			return format;
		}

		@Override
		public boolean isNull(int fieldIndex) {
			return AWritableFixedSizeRecordBlock.this.isNull(pos, fieldIndex);
		}

		@Override
		public Object read(int fieldIndex) {
			return AWritableFixedSizeRecordBlock.this.read(this.pos, fieldIndex);
		}

		@Override
		public boolean readBoolean(int fieldIndex) {
			return AWritableFixedSizeRecordBlock.this.readBoolean(this.pos, fieldIndex);
		}

		@Override
		public int readInt(int fieldIndex) {
			return AWritableFixedSizeRecordBlock.this.readInt(this.pos, fieldIndex);
		}

		@Override
		public long readLong(int fieldIndex) {
			return AWritableFixedSizeRecordBlock.this.readLong(this.pos, fieldIndex);
		}

		@Override
		public float readFloat(int fieldIndex) {
			return AWritableFixedSizeRecordBlock.this.readFloat(this.pos, fieldIndex);
		}

		@Override
		public double readDouble(int fieldIndex) {
			return AWritableFixedSizeRecordBlock.this.readDouble(this.pos, fieldIndex);
		}

		@Override
		public int readHashCode(int fieldIndex) {
			// The hash is computed by the field handler from the stored bytes or object, without
			// boxing the value first.
			return format.getFieldHandler(fieldIndex).readHashCode(AWritableFixedSizeRecordBlock.this, pos);
		}

		@Override
		public void transfer(final IRecordAcceptor transferSink) {
			// The sink is told the field count first, then each field's handler pushes field c
			// from this view, and transferComplete closes the sequence.
			final var fieldCount = format.getFieldCount();

			transferSink.transferStarted(fieldCount);
			for (var c = 0; c < fieldCount; c++) {
				format.getFieldHandler(c).transfer(this, transferSink, c);
			}
			transferSink.transferComplete();
		}

		@Override
		public void transfer(final Object[] tuple) {
			// The tuple must have at least as many slots as the format has fields; each slot
			// receives the handler's boxed read of that field.
			final var fieldCount = format.getFieldCount();

			for (var c = 0; c < fieldCount; c++) {
				tuple[c] = format.getFieldHandler(c).read(AWritableFixedSizeRecordBlock.this, this.pos);
			}
		}

		@Override
		public byte[] getPrimitiveData() {
			return AWritableFixedSizeRecordBlock.this.primitiveData;
		}

		@Override
		public int getPrimitiveDataOffset() {
			// Example: with a recordPrimitiveDataSize of 12 and pos 2 the offset is 24, the same
			// slice writeRecord fills for position 2.
			return AWritableFixedSizeRecordBlock.this.recordPrimitiveDataSize * this.pos;
		}

		@Override
		public byte[] getNullFlags() {
			return AWritableFixedSizeRecordBlock.this.nulls;
		}

		@Override
		public int getNullFlagsOffset() {
			return AWritableFixedSizeRecordBlock.this.format.nullFlagsSize * this.pos;
		}

		@Override
		public Object[] getObjectData() {
			return AWritableFixedSizeRecordBlock.this.objectData;
		}

		@Override
		public int getObjectDataOffset() {
			return AWritableFixedSizeRecordBlock.this.recordObjectDataSize * this.pos;
		}

	}

}
