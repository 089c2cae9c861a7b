/*
 * Returns the config text exactly as given, so decoding is an identity step before JSON parsing.
 */
package com.galvotor.proguard;

/**
 * Configs in the plain JSON form pass through unchanged. No decoder for any other form is part of
 * this build, so such a config fails to parse and is not applied.
 */
public class ConfigDecoder {
    public static String decode(String config) {
        return config;
    }
}
