package com.ixdaro.tech.chunks.api.types;

/** The type of a field: the kind of its values, whether it holds arrays and whether it may be null. */
public interface IFieldType {

  /** @return the kind of the values (of the elements for an array) */
  ContentType getContentType();

  /** @return the Java class of the field's values */
  Class<?> getDataClass();

  /** @return whether the field holds arrays */
  boolean isArray();

  /** @return whether the field may be null */
  boolean isNullable();
}
