/*
 * Counts retry attempts against a cap, and a retry is allowed only while the policy is enabled and
 * the count is below the cap. A new policy starts disabled with a cap of 4.
 */
package retry;

public class RetryPolicy {

    public boolean enabled;
    public int retryCount;
    public int maxRetries;

    public RetryPolicy() {
        reset();
    }

    public void reset() {
        // reset also disables the policy, so a caller must call setEnabled(true) again afterwards
        // or shouldRetry stays false.
        enabled = false;
        maxRetries = 4;
        resetRetryCount();
    }

    public boolean shouldRetry() {
        // With enabled set and maxRetries 4, counts 0 through 3 return true and a count of 4
        // returns false, which allows four retries. When disabled, this always returns false.
        return enabled && retryCount < maxRetries;
    }

    public void resetRetryCount() {
        retryCount = 0;
    }

    public void incrementRetryCount() {
        retryCount++;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
