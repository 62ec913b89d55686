package com.tellalio.android.argus.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.smile.SmileFactory;

import java.io.IOException;

/**
 * Shared Jackson mappers: JSON for the API and the stored objects, Smile for the check-in files
 * handed between components. Unknown properties are ignored, so older clients read newer data.
 */
public final class ObjectMapperProvider {

    private static final ObjectMapper JSON = configure(new ObjectMapper());
    private static final ObjectMapper SMILE = configure(new ObjectMapper(new SmileFactory()));

    private ObjectMapperProvider() {
    }

    private static ObjectMapper configure(ObjectMapper mapper) {
        return mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    public static ObjectMapper getSharedJsonInstance() {
        return JSON;
    }

    public static ObjectMapper getSharedSmileInstance() {
        return SMILE;
    }

    /**
     * The object as JSON text.
     */
    public static String toJson(Object value) {
        try {
            return JSON.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The JSON text read as the type; null for no text.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return json == null ? null : JSON.readValue(json, type);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
