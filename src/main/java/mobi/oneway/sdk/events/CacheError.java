/*
 * Named failure kinds for caching operations.
 */
package mobi.oneway.sdk.events;

public enum CacheError {
    FILE_IO_ERROR,
    FILE_NOT_FOUND,
    FILE_ALREADY_CACHING,
    NOT_CACHING,
    JSON_ERROR,
    NO_INTERNET
}
