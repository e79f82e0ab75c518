/*
 * Rebuilds an Arrow record block so that chosen output columns use custom readers. For each column
 * position, withCustomReaders either keeps the block's default reader or applies that column's
 * reader creator to the field vectors listed for it. It then returns a new block that shares the
 * original vector schema root and record format. getCustomReaderCreator only exposes the creator
 * that a resolved selection field carries.
 */
package com.ixdaro.database.bigquery.private_.arrow;

import com.ixdaro.database.sql.internal.query.resolution.SqlResolvedSelectionField;
import com.ixdaro.database.sql.internal.readers.IResponseReaderCreator;
import com.ixdaro.tech.arrow.internal.read.record.ArrowRecordBlock;
import com.ixdaro.tech.chunks.api.arrays.IPositionalReader;
import com.ixdaro.tech.core.internal.collections.impl.StreamUtil;

import java.util.List;

import org.apache.arrow.vector.FieldVector;

public class ArrowCustomReaderConfigurer {
  private ArrowCustomReaderConfigurer() {};

  /**
   * The indices, the creators and the default readers are all read at the same column position i.
   * For example, if indices.get(2) is [4, 5], column 2 gets a custom reader over field vectors 4
   * and 5.
   */
  public static ArrowRecordBlock withCustomReaders(
      final ArrowRecordBlock arrowBlock,
      final List<List<Integer>> indices,
      final List<IResponseReaderCreator<List<FieldVector>>> customReaderCreators) {

    final List<IPositionalReader> defaultVectorReaders = arrowBlock.getVectorReaders();

    final List<IPositionalReader> vectorReaders = StreamUtil.ofIndexes(indices)
        .mapToObj(i -> {
          final var customReaderCreator = customReaderCreators.get(i);

          // No customReaderCreator for column i
          if (customReaderCreator == null) {
                // Without a creator, the column keeps the reader the block already had.
                return defaultVectorReaders.get(i);
          }

          final List<FieldVector> vectors = arrowBlock.getVectorSchemaRoot().getFieldVectors();
          // The creator's result is cast, so every creator must return an IPositionalReader.
          return (IPositionalReader) customReaderCreator.apply(collectVectors(vectors, indices.get(i)));
        }).toList();

    return new ArrowRecordBlock(
        arrowBlock.getVectorSchemaRoot(),
        arrowBlock.getRecordFormat(),
        vectorReaders
    );
  }

  public static IResponseReaderCreator<List<FieldVector>> getCustomReaderCreator(
      final SqlResolvedSelectionField field
  ) {
    return field.getCustomReaderCreator();
  }


  /**
   * Selects from a list of vectors the ones indicated by a list of indices
   *
   * @param vectors the list of field vectors
   * @param indices the indices of the vectors to retrieve
   */
  private static List<FieldVector> collectVectors(
      final List<FieldVector> vectors,
      final List<Integer> indices
  ) {

    // Keeps the order of indices, so [3, 1] yields vector 3 and then vector 1.
    return StreamUtil
        .ofIndexes(indices)
        .mapToObj(i -> vectors.get(indices.get(i)))
        .toList();
  }
}
