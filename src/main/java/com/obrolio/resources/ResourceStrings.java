package com.obrolio.resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Resolves "@string/NAME" to the text of NAME in strings.properties; any other text, and an
 * unknown NAME, comes back as it is.
 */
public class ResourceStrings {
    private static final String PREFIX = "@string/";
    private static ResourceStrings instance;

    private final Properties strings = new Properties();

    private ResourceStrings() {
        try (InputStream in = ResourceStrings.class.getResourceAsStream("/strings.properties")) {
            strings.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read strings.properties", e);
        }
    }

    public static synchronized ResourceStrings get() {
        if (instance == null) {
            instance = new ResourceStrings();
        }
        return instance;
    }

    public String resolve(String text) {
        if (text != null && text.startsWith(PREFIX)) {
            return strings.getProperty(text.substring(PREFIX.length()), text);
        }
        return text;
    }
}
