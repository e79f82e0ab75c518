package com.ixdaro.database.sql.internal.schema.descriptions;

import com.ixdaro.tech.chunks.api.types.IFieldType;

/** Description of a field of a discovered table: its local name, its type and its nullability. */
public abstract class AInternalFieldDescription {

  /** @return the name of the field in the application */
  public abstract String getLocalName();

  /** @return the type of the field */
  public abstract IFieldType getType();

  /** @return whether the external column may hold nulls */
  public abstract boolean isExternalFieldNullable();
}
