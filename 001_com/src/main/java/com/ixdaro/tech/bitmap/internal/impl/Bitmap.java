package com.ixdaro.tech.bitmap.internal.impl;

import com.ixdaro.tech.bitmap.internal.IBitmap;

import java.util.BitSet;
import java.util.function.BiConsumer;
import java.util.function.IntPredicate;

/** The plain bitmap, on a {@link BitSet}, that {@link BitmapChecks} checks results against. */
public class Bitmap implements IBitmap {

  /** The set bits. */
  private final BitSet bits;

  /** Creates an empty bitmap. */
  public Bitmap() {
    this(new BitSet());
  }

  private Bitmap(final BitSet bits) {
    this.bits = bits;
  }

  /**
   * Sets a bit.
   *
   * @param bit the bit number
   */
  public void set(final int bit) {
    bits.set(bit);
  }

  @Override
  public void forEachBit(final IntPredicate action) {
    for (int bit = bits.nextSetBit(0); bit >= 0; bit = bits.nextSetBit(bit + 1)) {
      if (!action.test(bit)) {
        return;
      }
    }
  }

  /** Returns a new bitmap of the bits set in both this one and the other. */
  public IBitmap and(final Bitmap other) {
    return combine(other, BitSet::and);
  }

  /** Returns a new bitmap of the bits set in this one and not in the other. */
  public IBitmap andNot(final Bitmap other) {
    return combine(other, BitSet::andNot);
  }

  /** Returns a new bitmap of the bits set in exactly one of this one and the other. */
  public IBitmap xor(final Bitmap other) {
    return combine(other, BitSet::xor);
  }

  /** Returns a new bitmap of a copy of these bits combined in place with the other's. */
  private Bitmap combine(final Bitmap other, final BiConsumer<BitSet, BitSet> operation) {
    final BitSet result = (BitSet) bits.clone();
    operation.accept(result, other.bits);
    return new Bitmap(result);
  }

  /**
   * Negates this bitmap in place within a world of the given size: bits below it are flipped, bits
   * from it on are cleared.
   *
   * @param sizeInBits the world size
   */
  public void not(final int sizeInBits) {
    bits.flip(0, sizeInBits);
    bits.clear(sizeInBits, Integer.MAX_VALUE);
  }
}
