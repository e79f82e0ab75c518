/*
 * Checks that each WithDefault reader, wrapped around a DefaultArrowVectorReader, returns its
 * configured default where the Arrow vector holds null and the stored value otherwise. Six vectors
 * of different Arrow types share one RootAllocator. Each is allocated, sized to two rows and left
 * null at row 0, then wrapped by the reader for its type.
 */
package com.ixdaro.tech.arrow.internal.read.record;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.apache.arrow.memory.BufferAllocator;
import org.apache.arrow.memory.RootAllocator;
import org.apache.arrow.vector.BigIntVector;
import org.apache.arrow.vector.BitVector;
import org.apache.arrow.vector.FieldVector;
import org.apache.arrow.vector.Float4Vector;
import org.apache.arrow.vector.Float8Vector;
import org.apache.arrow.vector.IntVector;
import org.apache.arrow.vector.VarCharVector;
import org.junit.jupiter.api.Test;

class ArrowVectorReadersTest {

  @Test
  void defaultReadersGiveTheirDefaultForNulls() {
    // The vectors are closed at the end of the body, before try-with-resources closes the
    // allocator; a RootAllocator closed with buffers still allocated throws.
    try (BufferAllocator allocator = new RootAllocator()) {
      final IntVector ints = new IntVector("i", allocator);
      final List<FieldVector> vectors = List.of(ints, new BigIntVector("l", allocator),
          new Float4Vector("f", allocator), new Float8Vector("d", allocator),
          new BitVector("b", allocator), new VarCharVector("s", allocator));
      // Row 0 is null in every vector; row 1 of the ints holds 5.
      vectors.forEach(vector -> {
        vector.allocateNew();
        // Setting the count without setting values leaves both validity bits clear, so both rows
        // read as null until one is set.
        vector.setValueCount(2);
      });
      ints.set(1, 5);
      final List<ArrowVectorReader> readers =
          vectors.stream().<ArrowVectorReader>map(DefaultArrowVectorReader::new).toList();

      final ArrowVectorReader intReader = new WithDefaultIntVectorReader(readers.get(0), 7);
      // Row 0 is null, so readInt gives the default 7; row 1 was set, so read gives the stored 5
      // and not the default.
      assertEquals(List.of(7, 5), List.of(intReader.readInt(0), intReader.read(1)));
      assertEquals(8L, new WithDefaultLongVectorReader(readers.get(1), 8L).read(0));
      assertEquals(1.5f, new WithDefaultFloatVectorReader(readers.get(2), 1.5f).readFloat(0));
      assertEquals(2.5, new WithDefaultDoubleVectorReader(readers.get(3), 2.5).readDouble(0));
      assertTrue(new WithDefaultBooleanVectorReader(readers.get(4), true).readBoolean(0));
      assertEquals("x", new WithDefaultObjectVectorReader(readers.get(5), "x").read(0));
      // A null default is accepted, and a null row then reads as null.
      assertNull(new WithDefaultObjectVectorReader(readers.get(5), null).read(0));
      // The wrapper still reports the underlying null; only the value that is read is replaced.
      assertTrue(intReader.isNull(0));
      vectors.forEach(FieldVector::close);
    }
  }
}
