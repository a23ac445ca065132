/*
 * States a playlist manager reports for loading, expanding and saving, with a separate success,
 * error and cancelled value for each step.
 */
package com.brilaRia.mohamedwardi;

/**
 * Where a playlist manager is with its work; persisted by name.
 */
public enum PlaylistStatus {
    UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING, SAVING, SAVED, ERROR_SAVING
}
