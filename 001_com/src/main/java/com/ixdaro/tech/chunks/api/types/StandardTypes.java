/*
 * Builds shared field type constants, each a FieldType made from a Java class and a nullable flag
 * by the private of helper. The non-nullable long, boolean and double constants use primitive
 * classes, and their nullable twins use the boxed classes. FieldType later derives the content
 * type and whether the field holds arrays from that class alone.
 */
package com.ixdaro.tech.chunks.api.types;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

/** The field types in common use. */
public final class StandardTypes {

  private StandardTypes() {}

  public static final IFieldType STRING = of(String.class, false);
  public static final IFieldType NULLABLE_STRING = of(String.class, true);
  public static final IFieldType LONG = of(long.class, false);
  public static final IFieldType NULLABLE_LONG = of(Long.class, true);
  public static final IFieldType BOOLEAN = of(boolean.class, false);
  public static final IFieldType NULLABLE_BOOLEAN = of(Boolean.class, true);
  public static final IFieldType DOUBLE = of(double.class, false);
  public static final IFieldType NULLABLE_DOUBLE = of(Double.class, true);
  public static final IFieldType LOCAL_DATE = of(LocalDate.class, false);
  public static final IFieldType NULLABLE_LOCAL_DATE = of(LocalDate.class, true);
  public static final IFieldType LOCAL_DATE_TIME = of(LocalDateTime.class, false);
  public static final IFieldType NULLABLE_LOCAL_DATE_TIME = of(LocalDateTime.class, true);
  public static final IFieldType LOCAL_TIME = of(LocalTime.class, false);
  public static final IFieldType NULLABLE_LOCAL_TIME = of(LocalTime.class, true);
  /**
   * The timestamp types use Instant, so their content type is INSTANT.
   */
  public static final IFieldType TIMESTAMP = of(Instant.class, false);
  public static final IFieldType NULLABLE_TIMESTAMP = of(Instant.class, true);
  public static final IFieldType OBJECT = of(Object.class, true);
  /**
   * For double[], FieldType reads the component class double, which ContentType.of boxes to
   * Double, giving DOUBLE.
   */
  public static final IFieldType DOUBLE_ARRAY = of(double[].class, true);
  public static final IFieldType LONG_ARRAY = of(long[].class, true);
  public static final IFieldType STRING_ARRAY = of(String[].class, true);
  public static final IFieldType OBJECT_ARRAY = of(Object[].class, true);

  private static IFieldType of(Class<?> dataClass, boolean nullable) {
    return FieldType.builder().dataClass(dataClass).nullable(nullable).build();
  }
}
