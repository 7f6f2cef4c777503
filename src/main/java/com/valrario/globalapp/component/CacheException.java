package com.valrario.globalapp.component;

/**
 * Thrown when a cached value is missing or unreadable.
 */
public class CacheException extends Exception {

    public CacheException(String message) {
        super(message);
    }
}
