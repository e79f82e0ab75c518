package com.ixdaro.tech.arrow.internal.read.record;

import com.ixdaro.tech.chunks.api.vectors.IVector;

import java.nio.charset.StandardCharsets;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.apache.arrow.vector.FieldVector;
import org.apache.arrow.vector.VarCharVector;
import org.apache.arrow.vector.complex.ListVector;

/**
 * The reader of a vector as it is: a null cell reads as null, a string cell as a {@link String}, a
 * list cell as an {@link IVector} over its elements, any other cell as the vector's object.
 */
@RequiredArgsConstructor
public class DefaultArrowVectorReader extends ArrowVectorReader {

  /** The vector read. */
  @Getter(AccessLevel.PROTECTED)
  private final FieldVector underlyingVector;

  @Override
  public Object read(int position) {
    if (isNull(position)) {
      return null;
    }
    if (underlyingVector instanceof VarCharVector strings) {
      return new String(strings.get(position), StandardCharsets.UTF_8);
    }
    if (underlyingVector instanceof ListVector lists) {
      return new ListCell(
          new DefaultArrowVectorReader(lists.getDataVector()),
          lists.getElementStartIndex(position),
          lists.getElementEndIndex(position));
    }
    return underlyingVector.getObject(position);
  }

  /** The elements of one list cell: the rows start (included) to end (excluded) of its data. */
  @RequiredArgsConstructor
  private static final class ListCell implements IVector {

    private final DefaultArrowVectorReader elements;
    private final int start;
    private final int end;

    @Override
    public int size() {
      return end - start;
    }

    @Override
    public boolean isNull(int position) {
      return elements.isNull(start + position);
    }

    @Override
    public Object read(int position) {
      return elements.read(start + position);
    }
  }
}
