package com.ixdaro.tech.records.internal.cursor;

import com.ixdaro.tech.records.api.ICursor;
import com.ixdaro.tech.records.api.IRecordFormat;
import com.ixdaro.tech.records.api.IRecordReader;
import com.ixdaro.tech.records.api.IWritableRecordBlock;
import com.ixdaro.tech.records.internal.block.OffsetRecordBlock;

import java.util.Objects;

/**
 * An {@link MergeCursor} is a composition of several cursors that
 * should be of the same types.
 * <p>
 * The {@link ICursor#getCurrentRow()} result is relative per {@link ICursor} held.
 * And {@link #getRecord()} result is the record of the last valid step into an {@link ICursor},
 * hold by the {@link #current} variable,
 * </p>
 * <p>
 * Methods {@link #hasNext()} and {@link #next()} works as defined in {@link ICursor} interface.
 * </p>
 */
public class MergeCursor extends ACursor {
  /** Cursors to merge */
  protected final ICursor[] cursors;
  /** The current cursor */
  protected ICursor current;
  /** Cursor to provide informations */
  protected ICursor infoCursor;
  /** Current index */
  protected int currentIndex;

  /**
   * Constructs a {@link MergeCursor} to merge multiple {@link ICursor}
   *
   * @param   cursors
   *          The cursors to be merged.
   */
  public MergeCursor(ICursor[] cursors) {
    // A null array fails with a NullPointerException; an empty array fails with an
    // IllegalArgumentException.
    if(Objects.requireNonNull(cursors,"No underlying cursors").length == 0) {
      throw new IllegalArgumentException("No cursor provided");
    }

    this.cursors = cursors;

    // The first non-null cursor is used; if every entry is null this throws.
    this.infoCursor = selectInfoCursor(this.cursors);
    init();
  }

  /**
   * Choose {@link ICursor} that will be used for constant informations about the underlying data.
   *
   * @param   candidates
   *          The candidates for elect the main cursor used for informations.
   */
  protected ICursor selectInfoCursor(ICursor[] candidates) {
    for(ICursor candidate : candidates) {
      if(candidate != null) {
        return candidate;
      }
    }
    throw new IllegalArgumentException("No valid candidates");
  }

  /**
   * Init the first {@link #current} cursor as first cursor of {@link #cursors}.
   */
  protected void init() {
    this.current = this.cursors.length == 0 ? new EmptyResultCursor(null) : this.cursors[0];
    this.currentIndex = 0;
  }

  @Override
  public IRecordFormat getRecordFormat() {
    return this.current == null ? null :
      this.current.getRecordFormat();
  }

  @Override
  public boolean hasNext() {
    // The probe moves current and currentIndex to the next cursor, then restores both, so hasNext
    // never changes which cursor next() reads. The recursion skips any run of empty cursors.
    // Example: A exhausted, B empty, C with one row gives true and leaves state on A.
    if(!this.current.hasNext()) {
      if(this.currentIndex + 1 < this.cursors.length) {
        //Test next cursor
        ICursor previous = this.current;
        this.current = this.cursors[++this.currentIndex];
        boolean hasMore = hasNext();
        this.current = previous;
        --this.currentIndex;
        return hasMore;
      }
      return false;
    }
    return true;
  }

  @Override
  public boolean next() {
    // Unlike hasNext, this moves to the next cursor for good, recursing once for each empty cursor
    // in a row.
    if(!this.current.next()) {
      if(this.currentIndex + 1 < this.cursors.length) {
        //Next cursor
        this.current = this.cursors[++this.currentIndex];
        return next();
      }
      return false;
    }
    return true;
  }

  @Override
  public int getCurrentRow() {
    // The row is relative to the current cursor, so rows taken from different cursors can share
    // the same index.
    return this.current.getCurrentRow();
  }

  @Override
  public IRecordReader getRecord() {
    return this.current.getRecord();
  }

  @Override
  public int transfer(IWritableRecordBlock<? extends IRecordReader> recordsBuffer, int[] rowsBuffer, int size) {
    int transfered = current.transfer(recordsBuffer, rowsBuffer, size);
    if (transfered < size && this.currentIndex + 1 < this.cursors.length) {
      // we need to continue on next cursors
      OffsetRecordBlock<? extends IRecordReader> offsetRecords = new OffsetRecordBlock<>(recordsBuffer);
      // Sized to the room left after the first cursor; that room only shrinks, so the array is
      // reused on each pass.
      int[] offsetRows = new int[size - transfered];
      do {
        // The move is permanent, so next() and getRecord() continue from the last cursor consumed
        // here.
        this.current = this.cursors[++this.currentIndex];
        offsetRecords.setOffset(transfered);
        int transferedRows = current.transfer(offsetRecords, offsetRows, size - transfered);
        //set offset rows into row buffer
        System.arraycopy(offsetRows, 0, rowsBuffer, transfered, transferedRows);
        transfered += transferedRows;
      } while (transfered < size && this.currentIndex + 1 < this.cursors.length);
    }
    return transfered;
  }

  @Override
  public void close() {
    // Close cursors
    for(ICursor cursor : this.cursors) {
      // Every merged cursor is closed, including ones never reached.
      cursor.close();
    }
    this.current.close();
    this.infoCursor.close();
  }
}
