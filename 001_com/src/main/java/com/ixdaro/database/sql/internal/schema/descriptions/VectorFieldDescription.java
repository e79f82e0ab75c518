package com.ixdaro.database.sql.internal.schema.descriptions;

import com.ixdaro.tech.chunks.api.types.IFieldType;

import java.util.List;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/** Description of an array field whose elements are read from several columns, in order. */
@Getter
@Builder
@ToString
@EqualsAndHashCode(callSuper = false)
public class VectorFieldDescription extends AInternalFieldDescription {

  private final String localName;

  /** The columns that hold the elements, in element order. */
  private final List<String> externalFieldNames;

  private final boolean isExternalFieldNullable;

  private final IFieldType type;
}
