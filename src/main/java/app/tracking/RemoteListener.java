package app.tracking;

/**
 * Declared by SdkGlobal; it has no behaviour in this SDK build.
 */
public interface RemoteListener {
}
