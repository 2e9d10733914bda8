/*
 * sendPending queues sendBatch on a single-thread scheduler, so batches and retries queued there
 * run one at a time. sendBatch reads up to a batch of rows from the debug or track table (chosen
 * by SdkGlobal's debug flag), marks them 1 while in flight, posts them, then deletes them on
 * success or marks them 3 and schedules a retry. A full batch queues the next one, so a backlog
 * drains batch by batch.
 */
package app.network;

import android.database.Cursor;

import com.reyun.solar.engine.db.EventInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.db.DatabaseManager;
import app.db.SeDbHelper;
import app.db.SqliteUtils;
import app.tracking.SdkGlobal;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import retry.RetryPolicy;

/**
 * Sends stored events in batches to the receiver as {"events": [...]}; the receiver answers
 * {"code": 0} when it kept them. Sent rows are removed; a failed batch is marked 3 (retry) and
 * sent again while the RetryPolicy allows. With no receiver configured, rows stay stored.
 */
public class NetworkSender {
    public static final int DEFAULT_BATCH_SIZE = 50;
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    public final String receiverUrl;
    public final RetryPolicy retryPolicy = new RetryPolicy();
    /**
     * Single thread, so two sends queued here never read and mark the same rows at once.
     */
    public final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    public final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public NetworkSender(NetworkTask networkConfig) {
        // A null receiverUrl makes sendBatch return before touching the database.
        receiverUrl = networkConfig != null && networkConfig.enabled ? networkConfig.receiverDomain : null;
        retryPolicy.setEnabled(true);
    }

    public void sendPending() {
        executor.execute(this::sendBatch);
    }

    public void sendBatch() {
        if (receiverUrl == null) {
            return;
        }
        SeDbHelper helper = DatabaseManager.getInstance().getDbHelper();
        boolean debug = SdkGlobal.getInstance().isDebug();
        int size = SdkGlobal.getInstance().getConfigLoader().uploadBatchSize;
        // A non-positive configured size falls back to 50, e.g. 0 becomes "50"; SqliteUtils takes
        // the limit as a string.
        String batch = String.valueOf(size > 0 ? size : DEFAULT_BATCH_SIZE);
        Cursor cursor = debug ? SqliteUtils.queryDebugEvents(helper, batch)
                : SqliteUtils.queryTrackEvents(helper, batch);
        List<EventInfo> events = SqliteUtils.hasRows(cursor)
                ? SqliteUtils.parseEventInfoList(cursor, true) : Collections.<EventInfo>emptyList();
        // Closed before the network call, so no cursor is held open during the request.
        SqliteUtils.closeCursor(cursor);
        if (events.isEmpty()) {
            return;
        }
        String ids = SqliteUtils.joinEventIds(events);
        // State 1 marks the rows as in flight for the length of the post.
        markState(helper, debug, ids, "1");
        if (post(events)) {
            if (debug) {
                SqliteUtils.removeDebugEventsByIds(helper, ids);
            } else {
                SqliteUtils.removeTrackEventsByIds(helper, ids);
            }
            retryPolicy.resetRetryCount();
            // A full batch means more rows may wait: with size 50 and 120 stored rows, batches of
            // 50, 50 and 20 are sent and the short last one ends the chain.
            if (events.size() == Integer.parseInt(batch)) {
                sendPending();
            }
        } else {
            markState(helper, debug, ids, "3");
            // Once shouldRetry refuses, the rows stay stored in state 3 and no further send is
            // scheduled here.
            if (retryPolicy.shouldRetry()) {
                retryPolicy.incrementRetryCount();
                // The delay in seconds is the retry count after the increment, so it grows with
                // each failure in a row, and a success resets it.
                executor.schedule(this::sendBatch, retryPolicy.retryCount, TimeUnit.SECONDS);
            }
        }
    }

    private static void markState(SeDbHelper helper, boolean debug, String ids, String state) {
        if (debug) {
            SqliteUtils.updateDebugEventsState(helper, ids, state);
        } else {
            SqliteUtils.updateTrackEventsState(helper, ids, state);
        }
    }

    /**
     * True when the receiver answered 2xx with code 0.
     */
    public boolean post(List<EventInfo> events) {
        try {
            JSONArray array = new JSONArray();
            for (EventInfo event : events) {
                // Each stored eventData must parse as a JSON object; a single bad row throws, the
                // catch returns false and the whole batch is marked 3.
                array.put(new JSONObject(event.eventData));
            }
            String body = new JSONObject().put("events", array).toString();
            Request request = new Request.Builder().url(receiverUrl)
                    .post(RequestBody.create(body, JSON)).build();
            try (Response response = client.newCall(request).execute()) {
                // All three must hold: a 2xx status, a body and "code" equal to 0; a missing code
                // reads as -1 and counts as failure. The try closes the response either way.
                return response.isSuccessful() && response.body() != null
                        && new JSONObject(response.body().string()).optInt("code", -1) == 0;
            }
        } catch (Exception e) {
            // Network errors and timeouts (10 s connect, 30 s read) land here too and count as a
            // failed batch.
            SdkGlobal.getInstance().getDataReporter().logError("SolarEngineSDK.NetworkSender", "post", e);
            return false;
        }
    }
}
