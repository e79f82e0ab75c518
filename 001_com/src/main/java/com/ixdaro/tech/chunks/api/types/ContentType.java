package com.ixdaro.tech.chunks.api.types;

import java.lang.invoke.MethodType;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZonedDateTime;

/** The kinds of values that a field holds (for an array, the kind of its elements). */
public enum ContentType {
  INT(Integer.class),
  LONG(Long.class),
  FLOAT(Float.class),
  DOUBLE(Double.class),
  BOOLEAN(Boolean.class),
  STRING(String.class),
  LOCAL_DATE(LocalDate.class),
  LOCAL_DATE_TIME(LocalDateTime.class),
  LOCAL_TIME(LocalTime.class),
  INSTANT(Instant.class),
  ZONED_DATE_TIME(ZonedDateTime.class),
  OBJECT(Object.class);

  private final Class<?> javaClass;

  ContentType(Class<?> javaClass) {
    this.javaClass = javaClass;
  }

  /** @return the Java class of the values of this kind */
  public Class<?> getJavaClass() {
    return javaClass;
  }

  /**
   * Gives the content type of a Java class, primitive or boxed.
   *
   * @param type the class of the values
   * @return its content type, {@link #OBJECT} for any class without a dedicated one
   */
  public static ContentType of(Class<?> type) {
    final Class<?> boxed = MethodType.methodType(type).wrap().returnType();
    for (final ContentType contentType : values()) {
      if (contentType.javaClass.equals(boxed)) {
        return contentType;
      }
    }
    return OBJECT;
  }
}
