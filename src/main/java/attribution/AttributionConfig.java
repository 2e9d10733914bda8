/*
 * Builder fills one AttributionConfig and build returns that same instance, so setters called
 * after build still change it. toAppConfig makes a fresh AppConfig on each call.
 */
package attribution;

import app.network.NetworkTask;
import app.tracking.AppConfig;
import app.tracking.InitCallback;

/**
 * The app's settings for the attribution (analytics) SDK. The receiver's address defaults to the
 * system property "attribution.receiver" (none when unset: events then stay stored).
 */
public class AttributionConfig {
    public String facebookAppId;
    public String receiverUrl;
    public boolean debug;
    public boolean supportMultiProcess;
    public InitCallback callback;

    public void setCallback(InitCallback callback) {
        this.callback = callback;
    }

    public String getFacebookAppId() {
        return facebookAppId;
    }

    /**
     * Only debug, multi-process support and the receiver are carried over; facebookAppId and
     * callback are not. A null receiverUrl leaves customDomain as AppConfig sets it.
     */
    public AppConfig toAppConfig() {
        AppConfig appConfig = new AppConfig();
        appConfig.debug = debug;
        appConfig.supportMultiProcess = supportMultiProcess;
        if (receiverUrl != null) {
            appConfig.customDomain = new NetworkTask(true, receiverUrl);
        }
        return appConfig;
    }

    public static class Builder {
        private final AttributionConfig config = new AttributionConfig();

        public Builder() {
            // The property is read once, here, so a later setReceiverUrl wins, and
            // setReceiverUrl(null) drops the property's address.
            config.receiverUrl = System.getProperty("attribution.receiver");
        }

        public Builder setFacebookAppId(String facebookAppId) {
            config.facebookAppId = facebookAppId;
            return this;
        }

        public Builder setReceiverUrl(String receiverUrl) {
            config.receiverUrl = receiverUrl;
            return this;
        }

        public Builder setDebug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder setSupportMultiProcess(boolean supportMultiProcess) {
            config.supportMultiProcess = supportMultiProcess;
            return this;
        }

        public AttributionConfig build() {
            return config;
        }
    }
}
