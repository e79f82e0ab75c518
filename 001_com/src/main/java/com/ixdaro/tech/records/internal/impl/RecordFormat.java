package com.ixdaro.tech.records.internal.impl;

import com.ixdaro.tech.chunks.api.types.Types;
import com.ixdaro.tech.records.api.IRecord;
import com.ixdaro.tech.records.api.IRecordAcceptor;
import com.ixdaro.tech.records.api.IRecordFormat;
import com.ixdaro.tech.records.api.IWritableRecord;
import com.ixdaro.tech.records.api.IWritableRecordBlock;
import com.ixdaro.tech.records.internal.IByteRecord;
import com.ixdaro.tech.records.internal.IByteRecordBlock;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Objects;

/**
 * Standard {@link IRecordFormat}: field names, default values, content classes and {@link Types}
 * codes, and the byte layout of its records in a {@link IByteRecordBlock}.
 *
 * <p>Non-array int, long, float, double and boolean fields, and every dictionarized field (an int
 * position), are primitive: they take 4, 8, 4, 8, 1 and 4 bytes of the record's primitive data, in
 * field order, and one null bit each in its null flags. Every other field takes one slot of its
 * object data, null for a null value.
 */
public class RecordFormat implements IRecordFormat {

	protected String[] fieldNames;
	protected Object[] defaultValues;
	protected Class<?>[] contentClasses;
	protected int[] types;

	/** Bytes of primitive data per record. */
	int primitiveDataSize;
	/** Bytes of null flags per record: one bit per primitive field. */
	int nullFlagsSize;
	/** Slots of object data per record. */
	int objectFieldCount;
	/** The handler of each field. */
	protected FieldHandler[] handlers;

	/** Constructor for deserialization only. */
	public RecordFormat() {
		super();
	}

	/**
	 * Constructor. The four arrays are indexed by field.
	 *
	 * @param fieldNames the field names
	 * @param defaultValues the default value of each field
	 * @param contentClasses the class of the values of each field
	 * @param types the {@link Types} code of each field
	 */
	public RecordFormat(String[] fieldNames, Object[] defaultValues, Class<?>[] contentClasses, int[] types) {
		this.fieldNames = fieldNames;
		this.defaultValues = defaultValues;
		this.contentClasses = contentClasses;
		this.types = types;
		layout();
	}

	/** Places every field in the buffers and builds its handler. */
	private void layout() {
		this.handlers = new FieldHandler[types.length];
		var bytes = 0;
		var primitiveFields = 0;
		var objects = 0;
		for (var i = 0; i < types.length; i++) {
			final Class<?> primitive = primitiveClass(types[i]);
			if (primitive == null) {
				handlers[i] = new ObjectHandler(i, objects++);
			} else {
				handlers[i] = new PrimitiveHandler(i, bytes, primitiveFields++, primitive);
				bytes += primitive == boolean.class ? 1 : primitive == long.class || primitive == double.class ? 8 : 4;
			}
		}
		this.primitiveDataSize = bytes;
		this.nullFlagsSize = (primitiveFields + 7) / 8;
		this.objectFieldCount = objects;
	}

	/** @return the primitive class that stores a field of the type, null if it is stored as an object */
	private static Class<?> primitiveClass(int type) {
		if (Types.isDictionarized(type)) {
			return int.class;
		}
		if (Types.isArray(type)) {
			return null;
		}
		switch (Types.getContentType(type)) {
		case INT:
			return int.class;
		case LONG:
			return long.class;
		case FLOAT:
			return float.class;
		case DOUBLE:
			return double.class;
		case BOOLEAN:
			return boolean.class;
		default:
			return null;
		}
	}

	/**
	 * @param fieldIndex the index of a field
	 * @return the handler that reads and writes this field in a block
	 */
	public FieldHandler getFieldHandler(int fieldIndex) {
		return handlers[fieldIndex];
	}

	@Override
	public int getFieldCount() {
		return fieldNames.length;
	}

	@Override
	public String getFieldName(int index) {
		return fieldNames[index];
	}

	@Override
	public int getFieldIndex(String fieldName) {
		for (var i = 0; i < fieldNames.length; i++) {
			if (fieldNames[i].equals(fieldName)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Class<?> getContentClass(int index) {
		return contentClasses[index];
	}

	@Override
	public int getType(int index) {
		return types[index];
	}

	@Override
	public Object getDefault(int index) {
		return defaultValues[index];
	}

	@Override
	public boolean useDefault(int fieldIndex, Object candidate) {
		return Objects.equals(candidate, defaultValues[fieldIndex]);
	}

	@Override
	public IWritableRecord newRecord() {
		return new ArrayRecord(defaultValues.clone(), this);
	}

	@Override
	public IRecord newRecord(Object... data) {
		return new ArrayRecord(data, this);
	}

	@Override
	public void writeDefault(IWritableRecord record, int fieldIndex) {
		record.write(fieldIndex, defaultValues[fieldIndex]);
	}

	@Override
	public int writeDefault(IWritableRecordBlock<?> recordBlock, int fieldIndex, int[] rows, int size) {
		for (var k = 0; k < size; k++) {
			recordBlock.writeDefault(rows[k], fieldIndex);
		}
		return size;
	}

	@Override
	public List<String> getFieldNames() {
		return List.of(fieldNames);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(fieldNames);
		out.writeObject(defaultValues);
		out.writeObject(contentClasses);
		out.writeObject(types);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.fieldNames = (String[]) in.readObject();
		this.defaultValues = (Object[]) in.readObject();
		this.contentClasses = (Class<?>[]) in.readObject();
		this.types = (int[]) in.readObject();
		layout();
	}

	/** A record of this format over an object array; written values replace its elements. */
	private static final class ArrayRecord extends ArrayRecordReader implements IWritableRecord {

		ArrayRecord(Object[] values, IRecordFormat format) {
			super(values, format);
		}

		@Override
		public void transferStarted(int fieldCount) {
			// Nothing to prepare: every field has its slot.
		}

		@Override
		public void write(int fieldIndex, Object value) {
			this.underlying[fieldIndex] = value;
		}

		@Override
		public void transferComplete() {
			// Nothing to finish.
		}
	}

	/**
	 * Reads and writes one field in the buffers of a {@link IByteRecordBlock}. The typed accesses
	 * box and unbox the value by default, so an int field read as a long fails with a
	 * ClassCastException, and a null field read as a primitive fails with a NullPointerException.
	 */
	public abstract class FieldHandler {

		/** The index of the field. */
		protected final int fieldIndex;

		protected FieldHandler(int fieldIndex) {
			this.fieldIndex = fieldIndex;
		}

		/** @return whether the field of the row is null */
		public abstract boolean isNull(IByteRecordBlock block, int position);

		/** @return the value of the field of the row, null for a null field */
		public abstract Object read(IByteRecordBlock block, int position);

		/** Writes a value, null for a null field, into the field of the row. */
		public abstract void write(IByteRecordBlock block, int position, Object value);

		/** @return the int value of the field of the row */
		public int readInt(IByteRecordBlock block, int position) {
			return (Integer) read(block, position);
		}

		/** @return the long value of the field of the row */
		public long readLong(IByteRecordBlock block, int position) {
			return (Long) read(block, position);
		}

		/** @return the float value of the field of the row */
		public float readFloat(IByteRecordBlock block, int position) {
			return (Float) read(block, position);
		}

		/** @return the double value of the field of the row */
		public double readDouble(IByteRecordBlock block, int position) {
			return (Double) read(block, position);
		}

		/** @return the boolean value of the field of the row */
		public boolean readBoolean(IByteRecordBlock block, int position) {
			return (Boolean) read(block, position);
		}

		/** Writes an int into the field of the row. */
		public void writeInt(IByteRecordBlock block, int position, int value) {
			write(block, position, value);
		}

		/** Writes a long into the field of the row. */
		public void writeLong(IByteRecordBlock block, int position, long value) {
			write(block, position, value);
		}

		/** Writes a float into the field of the row. */
		public void writeFloat(IByteRecordBlock block, int position, float value) {
			write(block, position, value);
		}

		/** Writes a double into the field of the row. */
		public void writeDouble(IByteRecordBlock block, int position, double value) {
			write(block, position, value);
		}

		/** Writes a boolean into the field of the row. */
		public void writeBoolean(IByteRecordBlock block, int position, boolean value) {
			write(block, position, value);
		}

		/** Writes the field's default value into the row. */
		public void writeDefault(IByteRecordBlock block, int position) {
			write(block, position, defaultValues[fieldIndex]);
		}

		/** @return the hash code of the field's value, as {@link Objects#hashCode(Object)} gives it */
		public int readHashCode(IByteRecordBlock block, int position) {
			return Objects.hashCode(read(block, position));
		}

		/** Gives the value of the field of a record to the acceptor. */
		public void transfer(IByteRecord record, IRecordAcceptor acceptor, int fieldIndex) {
			acceptor.write(fieldIndex, record.read(fieldIndex));
		}
	}

	/** Handler of a field stored in the primitive data, with a null bit. */
	protected class PrimitiveHandler extends FieldHandler {

		/** Where the value starts in a record's primitive data. */
		protected final int offset;
		/** The index of the null bit in a record's null flags. */
		protected final int nullBit;
		/** The view that reads the value from the bytes, null for a boolean (one byte). */
		protected final VarHandle view;

		protected PrimitiveHandler(int fieldIndex, int offset, int nullBit, Class<?> primitive) {
			super(fieldIndex);
			this.offset = offset;
			this.nullBit = nullBit;
			this.view = primitive == boolean.class ? null
					: MethodHandles.byteArrayViewVarHandle(primitive.arrayType(), ByteOrder.nativeOrder());
		}

		@Override
		public boolean isNull(IByteRecordBlock block, int position) {
			return (block.getNullFlags()[position * nullFlagsSize + nullBit / 8] & (1 << (nullBit % 8))) != 0;
		}

		@Override
		public Object read(IByteRecordBlock block, int position) {
			if (isNull(block, position)) {
				return null;
			}
			final byte[] data = block.getPrimitiveData();
			final int at = position * primitiveDataSize + offset;
			if (view == null) {
				return data[at] != 0;
			}
			// The view's int, long, float or double comes back boxed.
			return view.get(data, at);
		}

		@Override
		public void write(IByteRecordBlock block, int position, Object value) {
			final byte[] nulls = block.getNullFlags();
			final int flagAt = position * nullFlagsSize + nullBit / 8;
			final int mask = 1 << (nullBit % 8);
			if (value == null) {
				nulls[flagAt] |= mask;
				return;
			}
			nulls[flagAt] &= ~mask;
			final byte[] data = block.getPrimitiveData();
			final int at = position * primitiveDataSize + offset;
			if (view == null) {
				data[at] = (byte) ((Boolean) value ? 1 : 0);
			} else {
				view.set(data, at, value);
			}
		}
	}

	/** Handler of a field stored in the object data. */
	protected class ObjectHandler extends FieldHandler {

		/** The slot of the field in a record's object data. */
		protected final int slot;

		protected ObjectHandler(int fieldIndex, int slot) {
			super(fieldIndex);
			this.slot = slot;
		}

		@Override
		public boolean isNull(IByteRecordBlock block, int position) {
			return read(block, position) == null;
		}

		@Override
		public Object read(IByteRecordBlock block, int position) {
			return block.getObjectData()[position * objectFieldCount + slot];
		}

		@Override
		public void write(IByteRecordBlock block, int position, Object value) {
			block.getObjectData()[position * objectFieldCount + slot] = value;
		}
	}
}
