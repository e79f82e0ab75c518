package com.ixdaro.tech.chunks.api.types;

import lombok.Builder;
import lombok.Value;

/**
 * {@link IFieldType} described by the Java class of its values. An array class (but
 * {@code byte[]}, which is one binary value) makes an array field.
 */
@Value
@Builder
public class FieldType implements IFieldType {

  Class<?> dataClass;

  boolean nullable;

  @Override
  public boolean isArray() {
    return dataClass.isArray() && dataClass != byte[].class;
  }

  @Override
  public ContentType getContentType() {
    return ContentType.of(isArray() ? dataClass.getComponentType() : dataClass);
  }
}
