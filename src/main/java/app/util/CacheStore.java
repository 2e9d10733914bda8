package app.util;

/**
 * The SDK's in-memory cache holder; init creates one and nothing reads it yet.
 */
public class CacheStore {
}
