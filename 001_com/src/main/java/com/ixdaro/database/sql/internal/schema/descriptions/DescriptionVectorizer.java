package com.ixdaro.database.sql.internal.schema.descriptions;

import com.ixdaro.database.api.settings.DiscovererSettings;
import com.ixdaro.tech.chunks.api.types.FieldType;
import com.ixdaro.tech.chunks.api.types.IFieldType;

import java.lang.invoke.MethodType;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Gathers the columns named {@code <base><delimiter><index>} (indexes 0, 1, 2... in a row, of the
 * same scalar type) into one array field named {@code <base>}.
 */
public final class DescriptionVectorizer {

  private DescriptionVectorizer() {}

  /**
   * Replaces, in place, each run of vectorizable fields by its array field when the settings give
   * a delimiter; does nothing otherwise.
   *
   * @param fields the fields of a table, in column order
   * @param settings the discoverer settings
   */
  public static void autoVectorizeFieldsIfEnabled(
      List<AInternalFieldDescription> fields, DiscovererSettings settings) {
    if (settings == null || settings.autoVectorizationDelimiter() == null) {
      return;
    }
    final Pattern pattern =
        Pattern.compile("(.+)" + Pattern.quote(settings.autoVectorizationDelimiter()) + "(\\d+)");
    final List<AInternalFieldDescription> result = new ArrayList<>();
    int i = 0;
    while (i < fields.size()) {
      final List<InternalFieldDescription> run = runAt(fields, i, pattern);
      if (run.size() < 2) {
        result.add(fields.get(i++));
        continue;
      }
      final Matcher matcher = pattern.matcher(run.get(0).getLocalName());
      matcher.matches();
      final IFieldType elementType = run.get(0).getType();
      result.add(
          VectorFieldDescription.builder()
              .localName(matcher.group(1))
              .externalFieldNames(run.stream().map(InternalFieldDescription::getExternalFieldName).toList())
              .isExternalFieldNullable(run.stream().anyMatch(InternalFieldDescription::isExternalFieldNullable))
              .type(
                  FieldType.builder()
                      .dataClass(Array.newInstance(unwrap(elementType.getDataClass()), 0).getClass())
                      .nullable(true)
                      .build())
              .build());
      i += run.size();
    }
    fields.clear();
    fields.addAll(result);
  }

  /** Elements of numbers and booleans are primitives: {@code double[]}, not {@code Double[]}. */
  private static Class<?> unwrap(Class<?> type) {
    return MethodType.methodType(type).unwrap().returnType();
  }

  /** The fields from {@code start} that follow {@code base<delimiter>0, 1, 2...} with one type. */
  private static List<InternalFieldDescription> runAt(
      List<AInternalFieldDescription> fields, int start, Pattern pattern) {
    final List<InternalFieldDescription> run = new ArrayList<>();
    String base = null;
    for (int i = start; i < fields.size(); i++) {
      if (!(fields.get(i) instanceof InternalFieldDescription field) || field.getType().isArray()) {
        break;
      }
      final Matcher matcher = pattern.matcher(field.getLocalName());
      if (!matcher.matches()
          || !matcher.group(2).equals(Integer.toString(run.size()))
          || (base != null
              && (!base.equals(matcher.group(1))
                  || !field.getType().getDataClass().equals(run.get(0).getType().getDataClass())))) {
        break;
      }
      base = matcher.group(1);
      run.add(field);
    }
    return run;
  }
}
