package com.ixdaro.database.sql.internal.schema.descriptions;

import com.ixdaro.tech.chunks.api.types.IFieldType;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/** Description of a field read from one column of the external table. */
@Getter
@Builder
@ToString
@EqualsAndHashCode(callSuper = false)
public class InternalFieldDescription extends AInternalFieldDescription {

  private final String localName;

  /** The name of the column in the external table. */
  private final String externalFieldName;

  private final boolean isExternalFieldNullable;

  private final IFieldType type;
}
