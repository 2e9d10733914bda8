/*
 * One shared instance carries the init result; volatile makes each write visible to readers on any
 * thread.
 */
package app.tracking;

/**
 * Whether the last SdkGlobal.init succeeded.
 */
public final class InitState {
    private static final InitState INSTANCE = new InitState();

    public volatile boolean initSuccess;

    public static InitState getInstance() {
        return INSTANCE;
    }
}
