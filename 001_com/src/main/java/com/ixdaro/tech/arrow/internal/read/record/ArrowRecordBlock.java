package com.ixdaro.tech.arrow.internal.read.record;

import com.ixdaro.tech.chunks.api.arrays.IPositionalReader;
import com.ixdaro.tech.records.api.IRecordFormat;
import com.ixdaro.tech.records.api.IRecordReader;
import com.ixdaro.tech.records.internal.impl.ARecordReader;

import java.util.Iterator;
import java.util.List;
import java.util.stream.IntStream;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.apache.arrow.vector.VectorSchemaRoot;

/**
 * The rows of an Arrow root, read as records of a format: field i of a record is read by the reader
 * of column i at the record's row.
 */
@Getter
@RequiredArgsConstructor
public class ArrowRecordBlock implements Iterable<IRecordReader> {

  /** The root holding the vectors. */
  private final VectorSchemaRoot vectorSchemaRoot;
  /** The format of the records. */
  private final IRecordFormat recordFormat;
  /** The reader of each column, in the order of the format's fields. */
  private final List<IPositionalReader> vectorReaders;

  /**
   * Creates a block reading each vector of the root with a {@link DefaultArrowVectorReader}.
   *
   * @param vectorSchemaRoot the root holding the vectors, one per field of the format
   * @param recordFormat the format of the records
   */
  public ArrowRecordBlock(VectorSchemaRoot vectorSchemaRoot, IRecordFormat recordFormat) {
    this(
        vectorSchemaRoot,
        recordFormat,
        vectorSchemaRoot.getFieldVectors().stream()
            .<IPositionalReader>map(DefaultArrowVectorReader::new)
            .toList());
  }

  /** Iterates over the records of the rows, in row order. */
  @Override
  public Iterator<IRecordReader> iterator() {
    return IntStream.range(0, vectorSchemaRoot.getRowCount())
        .<IRecordReader>mapToObj(RowRecord::new)
        .iterator();
  }

  /** The record view of one row of this block. */
  @RequiredArgsConstructor
  private final class RowRecord extends ARecordReader {

    private final int row;

    @Override
    public IRecordFormat getFormat() {
      return recordFormat;
    }

    @Override
    public boolean isNull(int fieldIndex) {
      return vectorReaders.get(fieldIndex).isNull(row);
    }

    @Override
    public Object read(int fieldIndex) {
      return vectorReaders.get(fieldIndex).read(row);
    }
  }
}
