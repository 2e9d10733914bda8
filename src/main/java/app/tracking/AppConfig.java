package app.tracking;

import com.reyun.solar.engine.reporter.ReporterType;

import app.network.NetworkTask;

/**
 * The settings SdkGlobal.init reads. The receiver's address is the custom domain's
 * receiverDomain; there is no built-in address.
 */
public class AppConfig {
    public boolean supportMultiProcess;
    public boolean debug;
    public NetworkTask customDomain;
    public ReporterType reporterType;

    public boolean isSupportMultiProcess() {
        return supportMultiProcess;
    }

    public boolean isDebug() {
        return debug;
    }

    public NetworkTask getCustomDomain() {
        return customDomain;
    }

    public NetworkTask getNetworkConfig() {
        return customDomain;
    }

    public ReporterType getReporterType() {
        return reporterType;
    }

    /**
     * Fills the defaults that were not set.
     */
    public void prepare() {
        if (reporterType == null) {
            reporterType = ReporterType.NETWORK;
        }
    }
}
