/*
 * Checks that ArrowVectorsUtil.createVector returns the feeder registered for a plug-in key and
 * falls back to a string feeder for a class with none. The nested Contributor registers
 * IntFeederFactory under IArrowVectorFeeder. The factory builds an IntFeeder from the allocator
 * and the name passed to create, and the feeder appends each value at the end of its IntVector.
 */
package com.ixdaro.tech.arrow.internal.write;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.ixdaro.tech.chunks.api.types.Types;
import com.ixdaro.tech.core.api.registry.IFactoryValue;
import com.ixdaro.tech.core.internal.contributions.IPluginValueContribution;
import com.ixdaro.tech.core.internal.contributions.IRegistryContributor;
import com.ixdaro.tech.core.internal.contributions.impl.PluginValueContribution;

import java.util.Set;

import org.apache.arrow.memory.BufferAllocator;
import org.apache.arrow.vector.FieldVector;
import org.apache.arrow.vector.IntVector;
import org.junit.jupiter.api.Test;

public class ArrowVectorsUtilTest {

  @Test
  void createsTheRegisteredFeederOrAStringOne() {
    // The key of a Types code is the one of its value class.
    final IArrowVectorFeeder ints =
        ArrowVectorsUtil.createVector("n", ArrowVectorsUtil.getPluginKeyFrom(Types.INT));
    assertInstanceOf(IntFeeder.class, ints);

    final IArrowVectorFeeder other =
        ArrowVectorsUtil.createVector("o", ArrowVectorsUtil.getPluginKeyFrom(Thread.class));
    assertInstanceOf(StringArrowVectorFeeder.class, other);
    other.add("a");
    other.add(null);
    other.add(5);
    assertEquals("[a, null, 5]", other.getVector().toString());
    ints.getVector().close();
    other.getVector().close();
  }

  /** Contributes the int feeder (listed under META-INF/services of the tests). */
  public static class Contributor implements IRegistryContributor {
    @Override
    public Set<IPluginValueContribution> getPluginValueContributions() {
      return Set.of(new PluginValueContribution(IArrowVectorFeeder.class, IntFeederFactory.class));
    }
  }

  /** Makes int feeders, for the values of Integer fields. */
  public static class IntFeederFactory implements IFactoryValue<IArrowVectorFeeder> {
    @Override
    public String getKey() {
      // This key is the one createVector looks up when given the key of Types.INT in the test
      // above.
      return ArrowVectorsUtil.getPluginKeyFrom(Integer.class);
    }

    @Override
    public IArrowVectorFeeder create(Object... args) {
      // args[0] must be the allocator and args[1] the vector name; any other order fails with
      // ClassCastException.
      return new IntFeeder(new IntVector((String) args[1], (BufferAllocator) args[0]));
    }
  }

  private record IntFeeder(IntVector vector) implements IArrowVectorFeeder {
    @Override
    public void add(Object value) {
      // Appends at the current value count, so rows fill in order. setSafe grows the buffer as
      // needed, and a null value throws NullPointerException on unboxing.
      final int row = vector.getValueCount();
      vector.setSafe(row, (Integer) value);
      // The count is raised after each write so that the next add goes to the following row.
      vector.setValueCount(row + 1);
    }

    @Override
    public FieldVector getVector() {
      return vector;
    }
  }
}
