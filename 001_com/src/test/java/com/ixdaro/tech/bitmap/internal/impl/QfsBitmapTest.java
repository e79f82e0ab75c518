/*
 * Tests QfsBitmap's set operations and the BitmapChecks verification that can run after them. The
 * check level is a static setting shared by all tests, so resetLevel sets it back to NONE after
 * each test that raises it. Results are read into lists through forEachBit. LyingBitmap reports a
 * bit that its buffer does not hold, so that checked operations see a mismatch.
 */
package com.ixdaro.tech.bitmap.internal.impl;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdaro.tech.bitmap.internal.IBitmap;
import com.ixdaro.tech.bitmap.internal.impl.BitmapChecks.CheckLevel;
import com.ixdaro.tech.core.api.exceptions.IxdaRoRuntimeException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;
import java.util.stream.IntStream;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class QfsBitmapTest {

  /** An operand whose forEachBit also reports bit 5, which its buffer lacks. */
  static class LyingBitmap extends QfsBitmap {
    @Override
    public void forEachBit(final IntPredicate action) {
      // Reports 5 and ignores the callback's answer; no bit is ever set, so the buffer stays
      // empty.
      action.test(5);
    }
  }

  @AfterEach
  void resetLevel() {
    BitmapChecks.setShouldCheckBitmaps(CheckLevel.NONE);
  }

  static QfsBitmap of(final int... bits) {
    final QfsBitmap result = new QfsBitmap();
    IntStream.of(bits).forEach(result::set);
    return result;
  }

  static List<Integer> bits(final IBitmap bitmap) {
    final List<Integer> result = new ArrayList<>();
    // result::add returns true, so the walk goes on through every bit.
    bitmap.forEachBit(result::add);
    return result;
  }

  @Test
  void operationsGiveRightResultsThatPassAllChecks() {
    BitmapChecks.setShouldCheckBitmaps(CheckLevel.ALL);
    final QfsBitmap a = of(1, 64, 130);
    final QfsBitmap b = of(1, 65, 130, 200);
    assertEquals(List.of(1, 130), bits(a.and(b)));
    assertEquals(List.of(64), bits(a.andNot(b)));
    assertEquals(List.of(1, 64, 65, 130, 200), bits(a.or(b)));
    assertEquals(List.of(64, 65, 200), bits(a.xor(b)));
    final List<Integer> notA = new ArrayList<>();
    IntStream.range(0, 131).filter(i -> i != 1 && i != 64 && i != 130).forEach(notA::add);
    // not(131) flips bits 0 to 130, so the expected list is that range without the three set bits.
    assertEquals(notA, bits(a.not(131)));
    // Results whose high words are zero are trimmed to fit.
    assertEquals(0, of(1).andNot(of(1)).buffer.length);
    // Bit 300 would need a fifth word, but the and keeps only bit 1, so one 64-bit word remains.
    assertEquals(1, a.and(of(1, 300)).buffer.length);
    // not(66) sets bits 0 to 63 and clears 64 and 65, so the second word is zero and is dropped.
    assertEquals(1, of(64, 65).not(66).buffer.length);

    // Equality ignores trailing zero words; the callback stops the walk.
    final QfsBitmap padded = new QfsBitmap(3);
    padded.set(1);
    assertEquals(of(1), padded);
    assertEquals(of(1).hashCode(), padded.hashCode());
    final List<Integer> first = new ArrayList<>();
    // add returns true, and && false makes the callback answer false, so the walk stops after bit
    // 1.
    a.forEachBit(bit -> first.add(bit) && false);
    assertEquals(List.of(1), first);
  }

  @Test
  void checksRefuseResultsAtTheirLevels() {
    final QfsBitmap a = of(1, 64);
    final QfsBitmap b = of(64);
    // Bit 64 is the correct and of a and b, but this bitmap keeps an untrimmed zero third word.
    final QfsBitmap malformed = new QfsBitmap(3);
    malformed.set(64);
    // Bit 1 is well formed but is not the and of a and b, which is bit 64.
    final QfsBitmap wrong = of(1);
    // The 7 leads the message, as the asserts below show.
    final Executable checkMalformed = () -> BitmapChecks.checkAnd(7, malformed, a, b);
    final Executable checkWrong = () -> BitmapChecks.checkAnd(7, wrong, a, b);

    // At the default NONE level neither check throws.
    assertDoesNotThrow(checkMalformed);
    assertDoesNotThrow(checkWrong);

    BitmapChecks.setShouldCheckBitmaps(CheckLevel.FAST);
    String message = assertThrows(IxdaRoRuntimeException.class, checkMalformed).getMessage();
    assertTrue(message.startsWith("7 - A malformed"), message);
    // FAST rejects the shape but does not compare content, so the wrong result passes.
    assertDoesNotThrow(checkWrong);

    BitmapChecks.setShouldCheckBitmaps(CheckLevel.ALL);
    message = assertThrows(IxdaRoRuntimeException.class, checkMalformed).getMessage();
    assertTrue(message.startsWith("7 - A malformed"), message);
    message = assertThrows(IxdaRoRuntimeException.class, checkWrong).getMessage();
    assertTrue(message.startsWith("7 - An incorrect result"), message);
  }

  @Test
  void eachOperationIsChecked() {
    final QfsBitmap lying = new LyingBitmap();
    final QfsBitmap withFive = of(5);
    final QfsBitmap empty = of();
    final List<Executable> operations =
        List.of(
            () -> withFive.and(lying),
            () -> withFive.andNot(lying),
            () -> empty.or(lying),
            () -> empty.xor(lying),
            () -> lying.not(8));
    // At NONE the lying operand goes through without any check.
    for (final Executable operation : operations) {
      assertDoesNotThrow(operation);
    }
    // With ALL set, the gap between the lying operand's empty buffer and the bit 5 that its
    // forEachBit reports makes each of the five operations throw.
    BitmapChecks.setShouldCheckBitmaps(CheckLevel.ALL);
    for (final Executable operation : operations) {
      assertThrows(IxdaRoRuntimeException.class, operation);
    }
  }
}
