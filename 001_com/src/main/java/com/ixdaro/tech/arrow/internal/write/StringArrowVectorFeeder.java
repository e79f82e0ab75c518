package com.ixdaro.tech.arrow.internal.write;

import java.nio.charset.StandardCharsets;

import org.apache.arrow.memory.BufferAllocator;
import org.apache.arrow.vector.FieldVector;
import org.apache.arrow.vector.VarCharVector;

/** A feeder writing each value as its string form ({@link String#valueOf(Object)}) in UTF-8. */
public class StringArrowVectorFeeder implements IArrowVectorFeeder {

  /** The vector of the written strings. */
  private final VarCharVector vector;

  /**
   * Constructor.
   *
   * @param allocator the allocator of the vector's buffers
   * @param name the vector name
   */
  public StringArrowVectorFeeder(BufferAllocator allocator, String name) {
    this.vector = new VarCharVector(name, allocator);
  }

  @Override
  public void add(Object value) {
    final int row = vector.getValueCount();
    if (value == null) {
      vector.setNull(row);
    } else {
      vector.setSafe(row, String.valueOf(value).getBytes(StandardCharsets.UTF_8));
    }
    vector.setValueCount(row + 1);
  }

  @Override
  public FieldVector getVector() {
    return vector;
  }
}
