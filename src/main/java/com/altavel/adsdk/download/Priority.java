/*
 * Three priority levels, declared in ordinal order LOW, NORMAL, HIGH.
 */
package com.altavel.adsdk.download;

/**
 * Priority levels.
 *
 */
public enum Priority {
    LOW, NORMAL, HIGH
}
