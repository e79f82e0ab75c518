package com.ixdaro.tech.bitmap.internal.impl;

import com.ixdaro.tech.bitmap.internal.IBitmap;
import com.ixdaro.tech.core.api.exceptions.IxdaRoRuntimeException;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.LongSupplier;

/**
 * Class that contains and provides methods to check a possibly malformed {@link QfsBitmap}
 * resulting from a logical operation.
 */
public class BitmapChecks {

  /** The different check levels applied when bitmap checks are activated. */
  public enum CheckLevel {
    /** Does not perform any malformed bitmap check. This is the default level. */
    NONE,
    /** Performs a fast malformed bitmap check of the result only. */
    FAST,
    /**
     * Performs a full bitmap check. The expected result is recomputed with simple {@link Bitmap}
     * instances and compared to the actual result, on top of the checks of the
     * {@link CheckLevel#FAST} level.
     */
    ALL;
  }

  /** The current check level. */
  static volatile BitmapChecks.CheckLevel shouldCheckBitmaps = BitmapChecks.CheckLevel.NONE;

  /** Identifier used in logs to pair a bitmap parameter and the returned result. */
  static final LongSupplier ID_GENERATOR;

  static {
    // The counter starts at 0 and is incremented before it is returned, so the first id handed out
    // is 1. AtomicLong keeps ids unique across threads.
    final AtomicLong counter = new AtomicLong(0);
    ID_GENERATOR = () -> counter.incrementAndGet();
  }

  /**
   * Checks that the result of the logical and of the given operands is neither malformed nor
   * wrong.
   *
   * @param logId the id to help pair the returned result to the second-to-last parameter.
   * @param result the result of the logical and */
  static void checkAnd(final long logId, final QfsBitmap result, final IBitmap... operands) {
    // Null or empty operands skip every check level, including FAST.
    if (null == operands || operands.length == 0) {
      return;
    }

    switch (shouldCheckBitmaps) {
      case NONE:
        // Do not check
        break;
      case ALL:
        // Simple bitmaps are used to build an expected bitmap
        Bitmap andBitmap = toSimpleBitmap(operands[0]);
        // The expected result folds the operands left to right on simple bitmaps, starting from a
        // copy of the first operand.
        for (int i = 1; i < operands.length; ++i) {
          andBitmap = (Bitmap) andBitmap.and(toSimpleBitmap(operands[i]));
        }
        QfsBitmap expected = toSimpleQfsBitmap(andBitmap);
        // Any mismatch throws, prefixed with logId so the failure can be matched to the logged
        // operands.
        if (!expected.equals(result)) {
          throw new IxdaRoRuntimeException(
              String.valueOf(logId)
                  + " - An incorrect result was computed in a logical 'and'"
                  + " operation between QfsBitmaps.");
        }
      // ALL has no break on purpose. After the comparison with the expected bitmap it falls
      // through, so it also runs this malformed check.
      case FAST:
        QfsBitmap.checkMalformedBitmap(logId, result);
        break;
      // Reached only if a CheckLevel is added without a matching case here.
      default:
        throw new IxdaRoRuntimeException("Unknown CheckLevel: " + shouldCheckBitmaps);
    }
  }

  /**
   * Checks that the result of the logical andNot of the given operands is neither malformed nor
   * wrong.
   *
   * @param logId the id to help pair the returned result to the second-to-last parameter.
   * @param result the result of the logical andNot */
  static void checkAndNot(final long logId, final QfsBitmap result, final IBitmap... operands) {
    // Null or empty operands skip every check level, including FAST.
    if (null == operands || operands.length == 0) {
      return;
    }

    switch (shouldCheckBitmaps) {
      case NONE:
        // Do not check
        break;
      case ALL:
        // Simple bitmaps are used to build an expected bitmap
        Bitmap andNotBitmap = toSimpleBitmap(operands[0]);
        // andNot is applied left to right, so the expected value is the first operand minus each
        // later one. For example, {1,2,3} andNot {2} andNot {3} gives {1}.
        for (int i = 1; i < operands.length; ++i) {
          andNotBitmap = (Bitmap) andNotBitmap.andNot(toSimpleBitmap(operands[i]));
        }
        QfsBitmap expected = toSimpleQfsBitmap(andNotBitmap);
        if (!expected.equals(result)) {
          throw new IxdaRoRuntimeException(
              String.valueOf(logId)
                  + " - An incorrect result was computed in a logical 'andNot'"
                  + " operation between QfsBitmaps.");
        }
      // Reached by fall-through from ALL as well, so both levels run the malformed check.
      case FAST:
        QfsBitmap.checkMalformedBitmap(logId, result);
        break;
      default:
        throw new IxdaRoRuntimeException("Unknown CheckLevel: " + shouldCheckBitmaps);
    }
  }

  /**
   * Checks that the result of the logical or of the given operands is neither malformed nor
   * wrong.
   *
   * @param logId the id to help pair the returned result to the second-to-last parameter.
   * @param result the result of the logical or */
  static void checkOr(final long logId, final QfsBitmap result, final QfsBitmap... operands) {
    // Null or empty operands skip every check level, including FAST.
    if (null == operands || operands.length == 0) {
      return;
    }

    switch (shouldCheckBitmaps) {
      case NONE:
        // Nothing to do
        break;
      case ALL:
        // Simple bitmaps are used to build an expected bitmap
        Bitmap orBitmap = new Bitmap();
        // Unlike the and, andNot and xor checks, the union starts from an empty bitmap and sets
        // every bit of every operand.
        for (QfsBitmap operand : operands) {
          operand.forEachBit(
              row -> {
                orBitmap.set(row);
                return true;
              });
        }
        QfsBitmap expected = toSimpleQfsBitmap(orBitmap);
        if (!expected.equals(result)) {
          throw new IxdaRoRuntimeException(
              String.valueOf(logId)
                  + " - An incorrect result was computed in a logical 'or'"
                  + " operation between QfsBitmaps.");
        }
      // Reached by fall-through from ALL as well, so both levels run the malformed check.
      case FAST:
        QfsBitmap.checkMalformedBitmap(logId, result);
        break;
      default:
        throw new IxdaRoRuntimeException("Unknown CheckLevel: " + shouldCheckBitmaps);
    }
  }

  /**
   * Checks that the result of the logical xor of the given operands is neither malformed nor
   * wrong.
   *
   * @param logId the id to help pair the returned result to the second-to-last parameter.
   * @param result the result of the logical xor */
  static void checkXor(final long logId, final QfsBitmap result, final QfsBitmap... operands) {
    // Null or empty operands skip every check level, including FAST.
    if (null == operands || operands.length == 0) {
      return;
    }

    switch (shouldCheckBitmaps) {
      case NONE:
        // Do not check
        break;
      case ALL:
        // Simple bitmaps are used to build an expected bitmap
        Bitmap xorBitmap = toSimpleBitmap(operands[0]);
        // Xor is folded left to right. A bit ends up set when an odd number of operands contain
        // it.
        for (int i = 1; i < operands.length; ++i) {
          xorBitmap = (Bitmap) xorBitmap.xor(toSimpleBitmap(operands[i]));
        }
        QfsBitmap expected = toSimpleQfsBitmap(xorBitmap);
        if (!expected.equals(result)) {
          throw new IxdaRoRuntimeException(
              String.valueOf(logId)
                  + " - An incorrect result was computed in a logical 'xor'"
                  + " operation between QfsBitmaps.");
        }
      // Reached by fall-through from ALL as well, so both levels run the malformed check.
      case FAST:
        QfsBitmap.checkMalformedBitmap(logId, result);
        break;
      default:
        throw new IxdaRoRuntimeException("Unknown CheckLevel: " + shouldCheckBitmaps);
    }
  }

  /**
   * Checks that the negation of the given base bitmap is an accurate operation based on the given
   * world size it targets. It only compares the results with a {@link Bitmap} to avoid
   * recomputing such an operation on an actual {@link QfsBitmap}.
   */
  static void checkNot(
      final long logId,
      final int sizeInBits,
      final QfsBitmap result,
      final QfsBitmap original) {
    // A null original skips every check level.
    if (null == original) {
      return;
    }

    switch (shouldCheckBitmaps) {
      case NONE:
        // Do not check
        break;
      case ALL:
        // Simple bitmaps are used to build an expected bitmap
        Bitmap notBitmap = toSimpleBitmap(original);
        // Negation is limited to sizeInBits, the world size that the result targets.
        notBitmap.not(sizeInBits);
        QfsBitmap expected = toSimpleQfsBitmap(notBitmap);
        if (!expected.equals(result)) {
          throw new IxdaRoRuntimeException(
              String.valueOf(logId)
                  + " - An incorrect result was computed in a logical 'not'"
                  + " operation of a QfsBitmap.");
        }
      // Reached by fall-through from ALL as well, so both levels run the malformed check.
      case FAST:
        QfsBitmap.checkMalformedBitmap(logId, result);
        break;
      default:
        throw new IxdaRoRuntimeException("Unknown CheckLevel: " + shouldCheckBitmaps);
    }
  }

  /** Builds a simple Java Bitmap from the given one. */
  protected static Bitmap toSimpleBitmap(IBitmap other) {
    final Bitmap result = new Bitmap();
    other.forEachBit(
        l -> {
          result.set(l);
          return true;
        });
    return result;
  }

  /** Returns a copy of the given {@link QfsBitmap} whose buffer has the same length. */
  protected static QfsBitmap safeClone(final QfsBitmap other) {
    // Sizing from the buffer length of other keeps the copy's buffer the same length, which
    // toSimpleQfsBitmap does not preserve.
    final QfsBitmap result = new QfsBitmap(other.buffer.length);
    other.forEachBit(
        i -> {
          result.set(i);
          return true;
        });
    return result;
  }

  /**
   * Builds a {@link QfsBitmap} from the given simple {@link Bitmap}. Please note that it may not be
   * reconstructed the same way, because the buffer has been sized to fit the highest bit number and
   * zero words may follow this index in the buffer.
   */
  static QfsBitmap toSimpleQfsBitmap(final Bitmap other) {
    final QfsBitmap result = new QfsBitmap();
    other.forEachBit(
        row -> {
          result.set(row);
          return true;
        });
    return result;
  }

  /**
   * QfsBitmap prints its raw word buffer so that malformed layouts are visible. Other bitmaps fall
   * back to their own toString.
   */
  static String getBufferString(final IBitmap bitmap) {
    return bitmap instanceof QfsBitmap
        ? Arrays.toString(((QfsBitmap) bitmap).buffer)
        : bitmap.toString();
  }

  /**
   * The field is volatile, so a level set here is seen by checks running on other threads.
   */
  public static void setShouldCheckBitmaps(final BitmapChecks.CheckLevel shouldCheckBitmaps) {
    BitmapChecks.shouldCheckBitmaps = shouldCheckBitmaps;
  }

  public static BitmapChecks.CheckLevel getShouldCheckBitmaps() {
    return BitmapChecks.shouldCheckBitmaps;
  }
}
