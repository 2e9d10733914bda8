package app.tracking;

/**
 * Interface callback for SDK initialization.
 */
public interface InitCallback {

    /**
     * Callback method for SDK initialization.
     *
     * @param code Return Value
     */
    void onInitResult(int code);
}
