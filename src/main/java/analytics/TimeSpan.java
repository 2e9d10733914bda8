/*
 * Stores a start time, end time and elapsed time as three independent longs. Elapsed time is set
 * on its own and is never derived from start and end, so callers must keep the three consistent.
 */
package analytics;

public class TimeSpan {
    public long elapsedTime;
    public long startTime;
    public long endTime;

    public long getElapsedTime() {
        return elapsedTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }
}
