package com.ixdaro.tech.records.api;

import com.ixdaro.tech.chunks.api.arrays.IArrayReader;
import com.ixdaro.tech.records.internal.impl.Records;

import java.util.List;
import java.util.Objects;
import java.util.stream.IntStream;

/**
 * A {@link IRecordReader} is an immutable view of a record (i.e. a row of a columnar chunk for instance).
 */
public interface IRecordReader extends IArrayReader {

  /**
   * Returns the format of this record.
   *
   * @return the format of this record
   */
  IRecordFormat getFormat();

  /**
   * The reader's size is the field count, so array-reader indices are field indices.
   */
  @Override
  default int size() {
    return getFormat().getFieldCount();
  }

  /**
   * Returns the hash code of the field at the given index.
   *
   * @param index the index of the field
   * @return the hash code of the value for this field
   */
  default int readHashCode(int index) {
    return Objects.hashCode(read(index));
  }

  /**
   * Returns the value associated with the given field.
   *
   * @param fieldName the name of the field for which to get the value
   * @return the value associated with the given <code>field</code>
   */
  default Object read(String fieldName) {
    final int index = getFormat().getFieldIndex(fieldName);

    // getFieldIndex gives -1 for an unknown name; fail here with the name rather than reading
    // index -1.
    if (index < 0) {
      throw new IllegalArgumentException(
          "Record " + this + " does not have a field named '" + fieldName + "'.");
    }

    return read(index);
  }

  /**
   * Transfers the values of this record to an {@link IRecordAcceptor} instance.
   *
   * @param acceptor The acceptor of this record values.
   */
  default void transfer(IRecordAcceptor acceptor) {
    Records.transfer(this, acceptor);
  }

  /**
   * Transfers the values associated with this record's fields to the given tuple.
   *
   * <p>If the tuple contains more than this record's values, the extra values will not be
   * overwritten.
   *
   * @param tuple The tuple to fill with this record's values.
   */
  default void transfer(Object[] tuple) {
    final IRecordFormat format = getFormat();
    final int fieldCount = format.getFieldCount();

    for (int i = 0; i < fieldCount; i++) {
      // The tuple needs at least fieldCount slots or this throws ArrayIndexOutOfBoundsException;
      // slots past fieldCount are left as they were.
      tuple[i] = read(i);
    }
  }

  /**
   * Converts this record values into a tuple representation.
   *
   * @return A tuple representation of this record.
   */
  default Object[] toTuple() {
    final IRecordFormat format = getFormat();
    final int fieldCount = format.getFieldCount();
    // Sized exactly to the field count so that transfer fills every slot.
    final Object[] tuple = new Object[fieldCount];

    transfer(tuple);

    return tuple;
  }

  /**
   * Returns a copy of this record reader.
   *
   * <p>The copy is guaranteed to keep the same field values but may have different internal
   * implementations.
   *
   * @return a copy of this record reader
   */
  default IRecordReader copy() {
    return Records.copy(this);
  }

  /**
   * Returns a list representation of the values of this record.
   *
   * @return the list of values (in the order of this record's fields).
   */
  default List<Object> toList() {
    final IRecordFormat format = getFormat();
    final int fieldCount = format.getFieldCount();
    // Stream.toList returns an unmodifiable list.
    return IntStream.range(0, fieldCount).mapToObj(this::read).toList();
  }
}
