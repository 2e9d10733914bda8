package app.callback;

/**
 * The value listener that presenter views take.
 */
public interface ValueCallback {
}
