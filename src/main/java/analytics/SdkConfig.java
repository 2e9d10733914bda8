/*
 * Mutable settings holder with public fields and no methods. Some fields have defaults: session
 * timeout 60, request and batch timeouts 30, max retries 3, log level and flush policy 1. All
 * other fields start at Java's zero, false or null. No units for times or timeouts are set here.
 */
package analytics;

public final class SdkConfig {
    public String token;
    public String appKey;
    public int sessionTimeout = 60;
    public boolean debugMode = false;
    public String channelName ;
    public String regionCode;
    public long firstStartTime;
    public long lastCacheTime;
    public int connectTimeout;
    /**
     * The "Default" fields are separate from cacheLimit, minBatchSize and batchTimeout. Nothing
     * here copies a default into its working field.
     */
    public int cacheLimitDefault = 0;
    public int minBatchSize;
    public int maxRetries = 3;
    public int requestTimeout = 30;
    public int retryCount = 0;
    public int writeTimeout;
    public int logLevel = 1;
    /**
     * batchTimeoutDefault starts at 30 while batchTimeout starts at 0, so code that reads the
     * wrong one gets a different value.
     */
    public int batchTimeoutDefault = 30;
    public int batchTimeout;
    public int flushPolicy = 1;
    public int minBatchSizeDefault = 0;
    public String serverUrl;
    public int compressLevel;
    public int workerCount;
    public int sampleRate;
    public String proxyHost;
    public int ttlDays;
    public int maxFileSize;
    public int maxDbRecords;
    public long lastUploadTime;
    public int queueCapacity;
    public int bufferSize;
    public int pageSize;
    public int uploadWindow;
    public int cacheLimit;
    public int uploadBatchSize;
    public int dbVersion;
    public long sessionStartTime;
    public int sendInterval;
    public long installTime;
    public long lastSendTime;
    public int requestMode;
}
