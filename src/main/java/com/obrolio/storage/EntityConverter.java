package com.obrolio.storage;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

/**
 * Turns stored JSON-like values (String, Number, Boolean, Map, List or null) into entity classes.
 * Fields are filled directly, so the classes need no setters; unknown properties are ignored.
 */
public class EntityConverter {
    private static final ObjectMapper mapper = new ObjectMapper()
            .setVisibility(PropertyAccessor.FIELD, Visibility.ANY)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static <T> T convert(Object value, Class<T> type) {
        return mapper.convertValue(value, type);
    }

    public static <T> List<T> convertList(Object value, Class<T> type) {
        return mapper.convertValue(value, mapper.getTypeFactory().constructCollectionType(List.class, type));
    }
}
