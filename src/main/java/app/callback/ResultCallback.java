package app.callback;

/**
 * The query result listener that presenter views take.
 */
public interface ResultCallback {
}
