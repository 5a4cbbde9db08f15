/*
 * Wraps one shared Jackson mapper for reading and writing JSON, turning its checked processing
 * errors into IllegalArgumentException when reading and IllegalStateException when writing.
 */
package com.obvodor.localagent.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

/**
 * One shared ObjectMapper; java.time values are written as ISO-8601 text. Parse and write errors
 * come back unchecked.
 */
public class JsonUtil {

    /**
     * JavaTimeModule lets the mapper handle java.time types at all; disabling
     * WRITE_DATES_AS_TIMESTAMPS makes it write them as text instead of numbers.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .registerModule(new JavaTimeModule())
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);

    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return MAPPER.readValue(json, type);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Invalid JSON for " + type.getSimpleName() + ": " + e.getOriginalMessage(), e);
        }
    }

    public static String toJson(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException("Cannot write JSON: " + e.getOriginalMessage(), e);
        }
    }

    /**
     * Every caller gets this same instance, so changing its settings changes every fromJson and
     * toJson call too.
     */
    public static ObjectMapper getMapper() {
        return MAPPER;
    }
}
