package app.callback;

/**
 * The result listener that presenter views take.
 */
public interface Callback {
}
