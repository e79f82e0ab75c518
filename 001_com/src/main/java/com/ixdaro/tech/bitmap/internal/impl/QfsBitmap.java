package com.ixdaro.tech.bitmap.internal.impl;

import com.ixdaro.tech.bitmap.internal.IBitmap;
import com.ixdaro.tech.core.api.exceptions.IxdaRoRuntimeException;

import java.util.Arrays;
import java.util.function.IntPredicate;
import java.util.function.LongBinaryOperator;

/**
 * A bitmap stored as words of 64 bits: bit {@code n} is bit {@code n % 64} of word {@code n / 64}.
 * The buffer is sized to fit the highest set bit: its last word is never zero, and an empty bitmap
 * has an empty buffer. Each logical operation hands its result to {@link BitmapChecks}.
 */
public class QfsBitmap implements IBitmap {

  /** The words of the bitmap. */
  long[] buffer;

  /** Creates an empty bitmap. */
  public QfsBitmap() {
    this(0);
  }

  /**
   * Creates an empty bitmap whose buffer starts with the given number of words, to be filled with
   * {@link #set(int)} up to its last word.
   *
   * @param bufferLength the number of words
   */
  public QfsBitmap(final int bufferLength) {
    this.buffer = new long[bufferLength];
  }

  /**
   * Sets a bit, growing the buffer to fit it.
   *
   * @param bit the bit number
   */
  public void set(final int bit) {
    final int word = bit >>> 6;
    if (word >= buffer.length) {
      buffer = Arrays.copyOf(buffer, word + 1);
    }
    buffer[word] |= 1L << bit;
  }

  @Override
  public void forEachBit(final IntPredicate action) {
    for (int i = 0; i < buffer.length; ++i) {
      for (long word = buffer[i]; word != 0; word &= word - 1) {
        if (!action.test((i << 6) + Long.numberOfTrailingZeros(word))) {
          return;
        }
      }
    }
  }

  /** Returns a new bitmap of the bits set in both this one and the other. */
  public QfsBitmap and(final QfsBitmap other) {
    final QfsBitmap result =
        combine(other, Math.min(buffer.length, other.buffer.length), (a, b) -> a & b);
    BitmapChecks.checkAnd(BitmapChecks.ID_GENERATOR.getAsLong(), result, this, other);
    return result;
  }

  /** Returns a new bitmap of the bits set in this one and not in the other. */
  public QfsBitmap andNot(final QfsBitmap other) {
    final QfsBitmap result = combine(other, buffer.length, (a, b) -> a & ~b);
    BitmapChecks.checkAndNot(BitmapChecks.ID_GENERATOR.getAsLong(), result, this, other);
    return result;
  }

  /** Returns a new bitmap of the bits set in this one or the other. */
  public QfsBitmap or(final QfsBitmap other) {
    final QfsBitmap result =
        combine(other, Math.max(buffer.length, other.buffer.length), (a, b) -> a | b);
    BitmapChecks.checkOr(BitmapChecks.ID_GENERATOR.getAsLong(), result, this, other);
    return result;
  }

  /** Returns a new bitmap of the bits set in exactly one of this one and the other. */
  public QfsBitmap xor(final QfsBitmap other) {
    final QfsBitmap result =
        combine(other, Math.max(buffer.length, other.buffer.length), (a, b) -> a ^ b);
    BitmapChecks.checkXor(BitmapChecks.ID_GENERATOR.getAsLong(), result, this, other);
    return result;
  }

  /**
   * Returns the negation of this bitmap within a world of the given size: the bits below it that
   * this one does not set.
   *
   * @param sizeInBits the world size
   */
  public QfsBitmap not(final int sizeInBits) {
    final long[] words = new long[(sizeInBits + 63) >>> 6];
    for (int i = 0; i < words.length; ++i) {
      words[i] = ~word(i);
    }
    if ((sizeInBits & 63) != 0) {
      words[words.length - 1] &= (1L << sizeInBits) - 1;
    }
    final QfsBitmap result = fit(words);
    BitmapChecks.checkNot(BitmapChecks.ID_GENERATOR.getAsLong(), sizeInBits, result, this);
    return result;
  }

  /** @return word i of the buffer, 0 past its end */
  private long word(final int i) {
    return i < buffer.length ? buffer[i] : 0;
  }

  /** Returns the bitmap of the first {@code length} words of both, combined by the operator. */
  private QfsBitmap combine(
      final QfsBitmap other, final int length, final LongBinaryOperator operator) {
    final long[] words = new long[length];
    for (int i = 0; i < length; ++i) {
      words[i] = operator.applyAsLong(word(i), other.word(i));
    }
    return fit(words);
  }

  /** Returns a bitmap of the given words, without their trailing zero words. */
  private static QfsBitmap fit(final long[] words) {
    int length = words.length;
    while (length > 0 && words[length - 1] == 0) {
      --length;
    }
    final QfsBitmap result = new QfsBitmap();
    result.buffer = Arrays.copyOf(words, length);
    return result;
  }

  /**
   * Checks that the buffer of the bitmap is sized to fit its bits, that is that its last word is
   * not zero.
   *
   * @param logId the id that pairs the bitmap with the operands of the operation that built it
   * @param bitmap the bitmap to check
   * @throws IxdaRoRuntimeException naming the id when the bitmap is malformed
   */
  static void checkMalformedBitmap(final long logId, final QfsBitmap bitmap) {
    final long[] words = bitmap.buffer;
    if (words.length > 0 && words[words.length - 1] == 0) {
      throw new IxdaRoRuntimeException(
          logId
              + " - A malformed QfsBitmap was computed: its last word is zero "
              + BitmapChecks.getBufferString(bitmap));
    }
  }

  /** Bitmaps are equal when they hold the same bits, whatever the length of their buffers. */
  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof QfsBitmap other)) {
      return false;
    }
    for (int i = 0; i < Math.max(buffer.length, other.buffer.length); ++i) {
      if (word(i) != other.word(i)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public int hashCode() {
    long hash = 0;
    for (int i = 0; i < buffer.length; ++i) {
      // Zero words add nothing, so trailing ones do not change the hash.
      hash ^= buffer[i] * (i + 1);
    }
    return Long.hashCode(hash);
  }
}
