/*
 * Exercises cursors over records of one two-field format. MergeCursor chains three
 * RecordArrayCursors holding two rows, no row and one row, SizeLimitCursor caps that chain, and
 * EmptyResultCursor yields nothing. merge() builds a fresh chain on each call because a cursor is
 * used up as it moves. The tests cover iteration, lookahead across the empty cursor, transfers
 * into a FixedSizeRecordBlock and table output.
 */
package com.ixdaro.tech.records.internal.cursor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdaro.tech.chunks.api.types.Types;
import com.ixdaro.tech.records.api.ICursor;
import com.ixdaro.tech.records.api.IRecord;
import com.ixdaro.tech.records.api.IRecordReader;
import com.ixdaro.tech.records.internal.IByteRecord;
import com.ixdaro.tech.records.internal.impl.CursorContent;
import com.ixdaro.tech.records.internal.impl.CursorPrinter;
import com.ixdaro.tech.records.internal.impl.CursorUtil;
import com.ixdaro.tech.records.internal.impl.FixedSizeRecordBlock;
import com.ixdaro.tech.records.internal.impl.RecordFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class CursorsTest {

  /**
   * The four arrays run in parallel by field, giving name, default, value class and type code;
   * name is nullable and defaults to null.
   */
  private final RecordFormat format = new RecordFormat(
      new String[] {"id", "name"},
      new Object[] {0, null},
      new Class<?>[] {Integer.class, String.class},
      new int[] {Types.INT, Types.STRING | Types.NULLABLE});

  private final IRecord a = format.newRecord(1, "a");
  private final IRecord b = format.newRecord(2, null);
  private final IRecord c = format.newRecord(3, "c");

  /** Two records, no record, one record. */
  private MergeCursor merge() {
    return new MergeCursor(new ICursor[] {
        new RecordArrayCursor(format, new IRecord[] {a, b}),
        new RecordArrayCursor(format, new IRecord[0]),
        new RecordArrayCursor(format, new IRecord[] {c})});
  }

  @Test
  void mergeCursorReadsEveryCursorInTurn() {
    final List<IRecordReader> records = new ArrayList<>();
    merge().forEach(records::add);
    // Records come out in cursor order, and the empty middle cursor adds nothing.
    assertEquals(List.of(a, b, c), records);

    final List<List<Object>> tuples = new ArrayList<>();
    // Tuples are wrapped with Arrays.asList because List.of refuses the null name of b.
    new CursorTupleIterator(merge()).forEachRemaining(tuple -> tuples.add(Arrays.asList(tuple)));
    assertEquals(List.of(List.of(1, "a"), Arrays.asList(2, null), List.of(3, "c")), tuples);
  }

  @Test
  void mergeCursorProbesAndMovesAcrossEmptyCursors() {
    final MergeCursor cursor = merge();
    // Before the first next there is no current record.
    assertThrows(IllegalStateException.class, cursor::getRecord);
    cursor.next();
    // Two moves leave the cursor on b, the last row of the first cursor.
    cursor.next();
    // The probe looks past the empty cursor without leaving the first one.
    assertTrue(cursor.hasNext());
    // The probe has not moved the cursor, which is still on b.
    assertEquals(b, cursor.getRecord());
    assertTrue(cursor.next());
    assertEquals(c, cursor.getRecord());
    // The row index is relative to the current inner cursor: c is row 0 of the third.
    assertEquals(0, cursor.getCurrentRow());
    assertFalse(cursor.hasNext());
    assertFalse(cursor.next());

    // A merge needs at least one cursor and no null entry.
    assertThrows(IllegalArgumentException.class, () -> new MergeCursor(new ICursor[0]));
    assertThrows(IllegalArgumentException.class, () -> new MergeCursor(new ICursor[] {null}));
  }

  @Test
  void transfersFillABlockAcrossCursors() {
    final var block = new FixedSizeRecordBlock(4, format);
    final MergeCursor cursor = merge();
    // The transfer copies rows in order across all three cursors into the block and returns 3,
    // below the cap of 4.
    assertEquals(3, cursor.transfer(block, new int[4], 4));
    final List<IByteRecord> records = new ArrayList<>();
    block.forEach(records::add);
    assertEquals(List.of(a, b, c), records);
    assertFalse(cursor.hasNext());

    // The last cursor would write past the block's capacity.
    assertThrows(IllegalArgumentException.class,
        () -> merge().transfer(new FixedSizeRecordBlock(2, format), new int[3], 3));

    // The limit caps both transfers and moves.
    final var limited = new SizeLimitCursor(merge(), 2);
    // The limit of 2 stops after a and b even though 16 is allowed, and the cursor then reports no
    // further rows.
    assertEquals(2, limited.transfer(new FixedSizeRecordBlock(2, format), new int[2], 16));
    assertFalse(limited.hasNext());
    assertFalse(limited.next());

    final var empty = new EmptyResultCursor(format);
    // An empty cursor transfers nothing and returns 0.
    assertEquals(0, empty.transfer(block, new int[4], 4));
    assertFalse(empty.iterator().hasNext());
    assertThrows(IllegalStateException.class, empty::getRecord);
  }

  @Test
  void printsDistinctRecords() {
    // The repeated (1, a) and the second b are dropped while first occurrences keep their order;
    // records compare by content, so the newly made (1, a) matches a.
    final RecordArrayCursor distinct = CursorUtil.toDistinctRecordArrayCursor(
        new RecordArrayCursor(format, new IRecord[] {a, b, format.newRecord(1, "a"), b}));
    // Each column is fifteen characters wide, the title is centred over the row, and the type line
    // shows the flags in brackets, with N for nullable.
    assertEquals(String.join("\n",
        "+---------------+---------------+",
        "|        Cursor content         |",
        "+---------------+---------------+",
        "|id             |name           |",
        "|INT []         |STRING [N]     |",
        "+---------------+---------------+",
        "|1              |a              |",
        "|2              |null           |",
        "+---------------+---------------+",
        ""), new CursorContent(distinct).getContent());

    final StringBuilder noFormat = new StringBuilder();
    // A null format prints only a wider titled box, with no header and no rows.
    CursorPrinter.appendCursor(new EmptyResultCursor(null), noFormat);
    assertEquals(String.join("\n",
        "+----------------------------------------+",
        "|         Cursor with no format          |",
        "+----------------------------------------+",
        ""), noFormat.toString());
  }
}
