/*
 * DispatchTask is a single class that plays several roles, chosen by `kind` and by which interface
 * method is called, with `owner`, `state` and `extra` cast to whatever that role needs. Through
 * `apply` it does event-store work. Kind 4 rebuilds stored events from a cursor, kind 3 writes one
 * event with its context, payload chunks and metadata, and any other kind turns drop counts into
 * ClientMetrics. `execute` builds a kind-3 instance, hands it to the store's `inTransaction` and
 * then schedules delivery. `g` and `f` take part in remote-config task chains: activation, opening
 * the realtime stream, forwarding a task outcome and publishing rollout state. `run` performs a
 * fixed series of device-integrity probes and folds their flags into a CheckResult.
 */
package app.events;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import app.checks.Callable;
import app.config.ActivationContinuation;
import app.config.ConfigContainer;
import app.config.InstallationToken;
import app.config.RealtimeClient;
import app.config.RemoteConfig;
import app.config.RemoteConfigClientException;
import app.config.RemoteConfigException;
import app.config.RolloutsPublisher;
import app.config.RolloutsState;
import app.config.RolloutsStateFactory;
import app.config.RolloutsSubscriber;
import app.metrics.ClientMetrics;
import app.metrics.DropReason;
import app.metrics.EventDrops;
import app.metrics.GlobalMetrics;
import app.metrics.LogSourceMetrics;
import app.metrics.StorageMetrics;
import app.metrics.TimeWindow;
import app.store.EncodedPayload;
import app.store.Encoding;
import app.store.EventRecord;
import app.store.EventRecordBuilder;
import app.store.EventSink;
import app.store.EventStore;
import app.store.Function;
import app.store.PersistedEvent;
import app.store.PriorityMapping;
import app.store.StoreConfig;
import app.store.StoreOperation;
import app.store.TimeWindowQuery;
import app.store.TransportContext;
import app.tasks.Continuation;
import app.tasks.OnSuccessListener;
import app.tasks.SettableTask;
import app.tasks.Task;
import app.tasks.TaskCompletionSource;
import app.tasks.Tasks;
import app.util.ChainLink;
import app.util.Checks;
import app.util.Holder;
import app.util.Platform;
import app.util.StringBuilders;
import app.util.Strings;

import com.aheaditec.talsec_security.security.Natives;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;
import com.newrelic.agent.android.instrumentation.URLConnectionInstrumentation;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Each interface method casts the untyped slots to the types its role expects, so an instance
 * built for one role throws ClassCastException when it is used through another role's method.
 */
public final class DispatchTask implements Callable, StoreOperation, Continuation, Function, OnSuccessListener {
    public final Object extra;
    /**
     * Selects the branch inside `apply` and `g`; `execute`, `f` and `run` never read it.
     */
    public final int kind;
    public final Object owner;
    public final Object state;

    /**
     * Argument order is owner, state, extra, kind. For example, `execute` passes store, record,
     * context and 3, so in `apply` case 3 `state` is the EventRecord and `extra` the
     * TransportContext.
     */
    public DispatchTask(final Object owner, final Object state, final Object extra, final int kind) {
        this.kind = kind;
        this.owner = owner;
        this.state = state;
        this.extra = extra;
    }

    @Override
    public Object apply(Object o) {
        // CACHE_FULL serves two uses: the drop recorded when case 3 finds the store full, and the
        // meaning of stored reason code 2 in the default branch.
        final DropReason reason = DropReason.CACHE_FULL;
        switch (kind) {
            case 4: {
                // Columns are read by index: 0 id, 1 transport name, 2 event time, 3 uptime, 4
                // encoding, 5 inline payload, 6 code, 7 inline flag, 8 product id, 9 pseudonymous
                // id, and 10 and 11 the experiment-id blobs. The query that produced the cursor
                // must select them in exactly this order.
                final Cursor cursor = (Cursor) o;
                final EventStore store = (EventStore) owner;
                while (cursor.moveToNext()) {
                    final long eventId = cursor.getLong(0);
                    // A nonzero value mirrors the boolean that case 3 wrote into the inline
                    // column: the payload column holds the whole payload, with no chunk rows.
                    final boolean inline = cursor.getInt(7) != 0;
                    final EventRecordBuilder eventRecordBuilder = new EventRecordBuilder();
                    // Metadata rows are not read back here, so every rebuilt record carries an
                    // empty map.
                    eventRecordBuilder.metadata = new HashMap();
                    final String transportName = cursor.getString(1);
                    if (transportName == null) {
                        // A null name aborts the whole batch with an exception, but events already
                        // added to `state` stay in the list.
                        throw new NullPointerException("Null transportName");
                    }
                    eventRecordBuilder.transportName = transportName;
                    eventRecordBuilder.eventMillis = cursor.getLong(2);
                    eventRecordBuilder.uptimeMillis = cursor.getLong(3);
                    if (inline) {
                        final String encoding = cursor.getString(4);
                        Encoding encodingName;
                        // A null encoding falls back to EventStore.DEFAULT_ENCODING.
                        if (encoding == null) {
                            encodingName = EventStore.DEFAULT_ENCODING;
                        } else {
                            encodingName = new Encoding(encoding);
                        }
                        eventRecordBuilder.payload = new EncodedPayload(encodingName, cursor.getBlob(5));
                    } else {
                        final String encoding = cursor.getString(4);
                        Encoding encodingName;
                        if (encoding == null) {
                            encodingName = EventStore.DEFAULT_ENCODING;
                        } else {
                            encodingName = new Encoding(encoding);
                        }
                        // Payloads that were too large are reassembled from their ordered chunks.
                        final SQLiteDatabase database = store.getDatabase();
                        final String[] columns = {
                                "bytes"
                        };
                        final String[] selectionArgs = {
                                String.valueOf(eventId)
                        };
                        Cursor chunkCursor;
                        if (database == null) {
                            chunkCursor = database.query("event_payloads", columns, "event_id = ?", selectionArgs, null, null, "sequence_num");
                        } else {
                            // Rows are ordered by sequence_num, so concatenating them in cursor
                            // order restores the byte order in which case 3 split the payload.
                            chunkCursor = SQLiteInstrumentation.query(database, "event_payloads", columns, "event_id = ?", selectionArgs, null, null, "sequence_num");
                        }
                        byte[] bytes;
                        try {
                            final ArrayList<byte[]> list = new ArrayList<byte[]>();
                            // Reassembly takes two passes: the first collects chunks and sums
                            // their lengths, the second copies them into an array of exactly that
                            // size. Example: chunks of 1,000, 1,000 and 500 bytes give a
                            // 2,500-byte array, with copy offsets 0, 1,000 and 2,000.
                            int totalLength = 0;
                            while (chunkCursor.moveToNext()) {
                                final byte[] blob = chunkCursor.getBlob(0);
                                list.add(blob);
                                totalLength += blob.length;
                            }
                            // When there are no chunk rows, the total is 0 and the payload is an
                            // empty array.
                            bytes = new byte[totalLength];
                            int offset = 0;
                            for (int i = 0; i < list.size(); ++i) {
                                final byte[] chunk = list.get(i);
                                System.arraycopy(chunk, 0, bytes, offset, chunk.length);
                                offset += chunk.length;
                            }
                        } finally {
                            // The finally block closes the chunk cursor even when reading a blob
                            // throws, so a failed read does not leave it open.
                            chunkCursor.close();
                        }
                        eventRecordBuilder.payload = new EncodedPayload(encodingName, bytes);
                    }
                    // Nullable columns are copied only when present; otherwise the builder keeps
                    // its own defaults for those fields.
                    if (!cursor.isNull(6)) {
                        eventRecordBuilder.code = cursor.getInt(6);
                    }
                    if (!cursor.isNull(8)) {
                        eventRecordBuilder.productId = cursor.getInt(8);
                    }
                    if (!cursor.isNull(9)) {
                        eventRecordBuilder.pseudonymousId = cursor.getString(9);
                    }
                    if (!cursor.isNull(10)) {
                        eventRecordBuilder.experimentIdsClear = cursor.getBlob(10);
                    }
                    if (!cursor.isNull(11)) {
                        eventRecordBuilder.experimentIdsEncrypted = cursor.getBlob(11);
                    }
                    final EventRecord eventRecord = eventRecordBuilder.build();
                    // Every row is paired with the single TransportContext in `extra`, so the
                    // cursor is expected to hold events of one context.
                    final PersistedEvent storedEvent = new PersistedEvent(eventId, (TransportContext) extra, eventRecord);
                    ((ArrayList) state).add(storedEvent);
                }
                // Results go only into the ArrayList in `state`; the return value carries nothing.
                return null;
            }
            case 3: {
                // The argument is the database that `store.inTransaction` supplies when `execute`
                // passes in this kind-3 instance.
                final SQLiteDatabase database = (SQLiteDatabase) o;
                final EventStore store = (EventStore) owner;
                // The database size is page_count times page_size. For example, 1,000 pages of
                // 4,096 bytes give 4,096,000 bytes, which is compared against
                // config.maxStorageBytes.
                final long size = store.getDatabase().compileStatement("PRAGMA page_count").simpleQueryForLong()
                        * store.getDatabase().compileStatement("PRAGMA page_size").simpleQueryForLong();
                final long maxBytes = store.config.maxStorageBytes;
                final EventRecord eventRecord = (EventRecord) state;
                final String transportName = eventRecord.transportName;
                // The event is dropped when the store already exceeds its size limit.
                if (size >= maxBytes) {
                    // One CACHE_FULL drop is recorded under the event's transport name, and -1 is
                    // returned instead of a row id.
                    store.recordDrops(1L, reason, transportName);
                    return -1L;
                }
                final TransportContext transportContext = (TransportContext) extra;
                // An existing context row is reused when `findContextId` returns an id. Otherwise
                // a new row is inserted with next_request_ms 0, and the id returned by the insert
                // becomes the foreign key for the event.
                final Long id = EventStore.findContextId(database, transportContext);
                long contextId;
                if (id != null) {
                    contextId = id;
                } else {
                    final ContentValues contextValues = new ContentValues();
                    contextValues.put("backend_name", transportContext.backendName);
                    // Priority is stored as the integer that PriorityMapping produces, not as the
                    // enum.
                    contextValues.put("priority", PriorityMapping.toValue(transportContext.priority));
                    contextValues.put("next_request_ms", 0);
                    final byte[] extras = transportContext.extras;
                    if (extras != null) {
                        // The column is left out when there are no extras.
                        contextValues.put("extras", Base64.encodeToString(extras, Base64.DEFAULT));
                    }
                    contextId = SQLiteInstrumentation.insert(database, "transport_contexts", null, contextValues);
                }
                final EncodedPayload payload = eventRecord.payload;
                final byte[] bytes = payload.bytes;
                final int maxChunkSize = store.config.maxPayloadBytesPerRow;
                // A payload equal to the limit still counts as inline. With a 1,000-byte limit, a
                // 1,000-byte payload goes into the events row, while a 1,001-byte payload is
                // chunked.
                final boolean inline = bytes.length <= maxChunkSize;
                final ContentValues contentValues = new ContentValues();
                contentValues.put("context_id", contextId);
                contentValues.put("transport_name", transportName);
                contentValues.put("timestamp_ms", eventRecord.eventMillis);
                contentValues.put("uptime_ms", eventRecord.uptimeMillis);
                contentValues.put("payload_encoding", payload.encoding.name);
                contentValues.put("code", eventRecord.code);
                contentValues.put("num_attempts", 0);
                contentValues.put("inline", inline);
                // A non-inline row keeps an empty payload column; its bytes live only in
                // event_payloads, where case 4 reassembles them.
                contentValues.put("payload", inline ? bytes : new byte[0]);
                contentValues.put("product_id", eventRecord.productId);
                contentValues.put("pseudonymous_id", eventRecord.pseudonymousId);
                contentValues.put("experiment_ids_clear_blob", eventRecord.experimentIdsClear);
                contentValues.put("experiment_ids_encrypted_blob", eventRecord.experimentIdsEncrypted);
                // The new event row id links the chunk rows and metadata rows below and is the
                // method's result.
                final long eventId = SQLiteInstrumentation.insert(database, "events", null, contentValues);
                if (!inline) {
                    // Oversized payloads are split into numbered chunks.
                    final int chunkCount = (int) Math.ceil(bytes.length / (double) maxChunkSize);
                    // Sequence numbers start at 1; case 4 orders by this column, so only their
                    // relative order matters when reading.
                    for (int i = 1; i <= chunkCount; ++i) {
                        final byte[] chunk = Arrays.copyOfRange(bytes, (i - 1) * maxChunkSize, Math.min(i * maxChunkSize, bytes.length));
                        final ContentValues chunkValues = new ContentValues();
                        chunkValues.put("event_id", eventId);
                        chunkValues.put("sequence_num", i);
                        chunkValues.put("bytes", chunk);
                        SQLiteInstrumentation.insert(database, "event_payloads", null, chunkValues);
                    }
                }
                // Each metadata entry becomes one event_metadata row keyed by the event id; an
                // empty map writes no rows.
                for (final Iterator iterator = Collections.unmodifiableMap(eventRecord.metadata).entrySet().iterator(); iterator.hasNext();) {
                    final Map.Entry entry = (Map.Entry) iterator.next();
                    final ContentValues metadataValues = new ContentValues();
                    metadataValues.put("event_id", eventId);
                    metadataValues.put("name", (String) entry.getKey());
                    metadataValues.put("value", (String) entry.getValue());
                    SQLiteInstrumentation.insert(database, "event_metadata", null, metadataValues);
                }
                return eventId;
            }
            default: {
                // Each row holds a log source, a reason code and a count. The rows are grouped by
                // log source into the HashMap in `state`, and the groups are then turned into
                // metrics.
                final Cursor cursor = (Cursor) o;
                final EventStore store = (EventStore) owner;
                while (cursor.moveToNext()) {
                    final String logSource = cursor.getString(0);
                    final int code = cursor.getInt(1);
                    DropReason dropReason;
                    // Codes map as follows: 0 to REASON_UNKNOWN, 1 to MESSAGE_TOO_OLD, 2 to
                    // CACHE_FULL, 3 to PAYLOAD_TOO_BIG, 4 to MAX_RETRIES_REACHED, 5 to
                    // INVALID_PAYLOD and 6 to SERVER_ERROR. Any other value logs a warning and
                    // becomes REASON_UNKNOWN.
                    if (code != 0) {
                        if (code != 1) {
                            if (code != 2) {
                                if (code != 3) {
                                    if (code != 4) {
                                        if (code != 5) {
                                            if (code != 6) {
                                                Platform.warn("SQLiteEventStore", "%n is not valid. No matched LogEventDropped-Reason found. Treated it as REASON_UNKNOWN", code);
                                                dropReason = DropReason.REASON_UNKNOWN;
                                            }
                                            else {
                                                dropReason = DropReason.SERVER_ERROR;
                                            }
                                        }
                                        else {
                                            dropReason = DropReason.INVALID_PAYLOD;
                                        }
                                    }
                                    else {
                                        dropReason = DropReason.MAX_RETRIES_REACHED;
                                    }
                                }
                                else {
                                    dropReason = DropReason.PAYLOAD_TOO_BIG;
                                }
                            }
                            else {
                                dropReason = reason;
                            }
                        }
                        else {
                            dropReason = DropReason.MESSAGE_TOO_OLD;
                        }
                    }
                    else {
                        dropReason = DropReason.REASON_UNKNOWN;
                    }
                    // Column 2 holds the dropped-event count for this source and reason.
                    final EventDrops eventDropRecord = new EventDrops(cursor.getLong(2), dropReason);
                    // A list is created only the first time a source appears, so repeated rows for
                    // one source collect in the same list.
                    if (!((HashMap) state).containsKey(logSource)) {
                        ((HashMap) state).put(logSource, new ArrayList<>());
                    }
                    ((List) ((HashMap) state).get(logSource)).add(eventDropRecord);
                }
                // `extra` is a Holder used as a four-slot builder. `second` must already hold an
                // ArrayList; `first`, `third` and `fourth` are filled here and then read back into
                // the ClientMetrics.
                final Holder metricsBuilder = (Holder) extra;
                // One LogSourceMetrics is appended per source, in HashMap iteration order, which
                // Java leaves unspecified.
                for (final Object item : ((HashMap) state).entrySet()) {
                    final Map.Entry entry = (Map.Entry) item;
                    final LogSourceMetrics eventDropGroup = new LogSourceMetrics((String) entry.getKey(), Collections.unmodifiableList((List) entry.getValue()));
                    ((ArrayList) metricsBuilder.second).add(eventDropGroup);
                }
                // The time window comes from a nested `inTransaction` call with a TimeWindowQuery
                // built from the store clock's current time.
                metricsBuilder.first = (TimeWindow) store.inTransaction(new TimeWindowQuery(store.clock.getTime()));
                // The size is computed the same way as in case 3, from page_count times page_size.
                final long size = store.getDatabase().compileStatement("PRAGMA page_count").simpleQueryForLong() * store.getDatabase().compileStatement("PRAGMA page_size").simpleQueryForLong();
                // The limit paired with the size is StoreConfig.DEFAULT.maxStorageBytes, not the
                // store's own config.
                metricsBuilder.third = new GlobalMetrics(new StorageMetrics(size, StoreConfig.DEFAULT.maxStorageBytes));
                metricsBuilder.fourth = (String) store.packageName.get();
                // The returned metrics expose the log-source list through an unmodifiable view.
                return new ClientMetrics((TimeWindow) metricsBuilder.first, Collections.unmodifiableList((ArrayList) metricsBuilder.second), (GlobalMetrics) metricsBuilder.third, (String) metricsBuilder.fourth);
            }
        }
    }

    /**
     * Stores the event and then calls eventSink.scheduler.schedule for its context with 1 and false.
     */
    @Override
    public Object execute() {
        // Unlike `apply`, this method takes the store from the EventSink in `owner` rather than
        // using `owner` directly.
        final EventSink eventSink = (EventSink) this.owner;
        final EventStore store = (EventStore) eventSink.store;
        final TransportContext transportContext = (TransportContext) this.state;
        final EventRecord eventRecord = (EventRecord) this.extra;
        final String tag = "TRuntime.SQLiteEventStore";
        // The message string is built only when Log.DEBUG is enabled for the tag.
        if (Log.isLoggable(tag, Log.DEBUG)) {
            // The message includes the priority, transport name and backend name.
            LogInstrumentation.d(tag, "Storing event with priority=" + transportContext.priority + ", name=" + eventRecord.transportName + " for destination " + transportContext.backendName);
        }
        // The kind-3 instance takes the store as owner, the record as state and the context as
        // extra. Its return value, the event id or -1, is discarded here.
        store.inTransaction(new DispatchTask(store, eventRecord, transportContext, 3));
        // Scheduling runs even when case 3 dropped the event because the store was full, since
        // that result is not inspected.
        eventSink.scheduler.schedule(transportContext, 1, false);
        return null;
    }

    /**
     * Runs only when taskResult.getResult() returns a non-null ConfigContainer. Only
     * RemoteConfigClientException is caught and logged; any other exception propagates to the
     * caller.
     */
    @Override
    public void f(Object result) {
        // `state` holds the task whose result is published, so the listener's own argument is
        // unused.
        final Task taskResult = (Task) this.state;
        final RolloutsSubscriber subscription = (RolloutsSubscriber) this.extra;
        final Holder holder = (Holder) this.owner;
        try {
            final ConfigContainer configSettings = (ConfigContainer) taskResult.getResult();
            if (configSettings != null) {
                // `holder.second` builds the RolloutsState and `holder.third` is the Executor, so
                // the RolloutsPublisher is submitted to that executor rather than run on this
                // thread.
                final RolloutsState rolloutsState = ((RolloutsStateFactory) holder.second).create(configSettings);
                ((Executor) holder.third).execute(new RolloutsPublisher(subscription, rolloutsState, 1));
            }
        }
        catch (RemoteConfigClientException ex) {
            // Logging here keeps the listener registered: the exception ends this publish only.
            LogInstrumentation.w("FirebaseRemoteConfig", "Exception publishing RolloutsState to subscriber. Continuing to listen for changes.", ex);
        }
    }

    @Override
    public Object g(final Task taskResult) {
        // Cases 2 and 6 ignore `taskResult` and read their tasks from `state` and `extra`. Only
        // the default branch uses `taskResult`.
        switch (this.kind) {
            case 2: {
                final RemoteConfig configFetcher = (RemoteConfig) this.owner;
                final Task task = (Task) this.state;
                // Activation needs the fetched task in `state` to have succeeded with a non-null
                // result; otherwise FALSE is returned.
                if (task.isSuccessful() && task.getResult() != null) {
                    final ConfigContainer configSettings = (ConfigContainer) task.getResult();
                    final Task otherTask = (Task) this.extra;
                    if (otherTask.isSuccessful()) {
                        final ConfigContainer otherSettings = (ConfigContainer) otherTask.getResult();
                        // When the other task succeeded with a container whose fetchTime equals
                        // the fetched one, nothing is written and FALSE is returned. A failed
                        // other task, or a null result, falls through to activation.
                        if (otherSettings != null && configSettings.fetchTime.equals(otherSettings.fetchTime)) {
                            return Tasks.forResult(Boolean.FALSE);
                        }
                    }
                    // The fetched container is written to activatedConfigs, and the write's task
                    // is mapped through ActivationContinuation on `configFetcher.executor`.
                    return configFetcher.activatedConfigs.put(configSettings).continueWith(configFetcher.executor, new ActivationContinuation(configFetcher));
                }
                return Tasks.forResult(Boolean.FALSE);
            }
            case 6: {
                final RealtimeClient installationConfigSource = (RealtimeClient) this.owner;
                final SettableTask tokenTask = (SettableTask) this.state;
                // The token task is checked first, so when both tasks failed, the token failure is
                // the one reported.
                if (!tokenTask.isSuccessful()) {
                    return Tasks.forException(new RemoteConfigException("Firebase Installations failed to get installation auth token for config update listener connection.", tokenTask.getException()));
                }
                final SettableTask idTask = (SettableTask) this.extra;
                if (!idTask.isSuccessful()) {
                    return Tasks.forException(new RemoteConfigException("Firebase Installations failed to get installation ID for config update listener connection.", idTask.getException()));
                }
                final HttpURLConnection httpURLConnection;
                try {
                    URL url;
                    try {
                        // The stream address is built by `streamUrl` from the client's baseUrl.
                        url = new URL(installationConfigSource.streamUrl(installationConfigSource.baseUrl));
                    }
                    catch (MalformedURLException ex) {
                        LogInstrumentation.e("FirebaseRemoteConfig", "URL is malformed");
                        url = null;
                    }
                    // The connection is opened through the instrumentation wrapper, then given the
                    // installation ID and token.
                    httpURLConnection = (HttpURLConnection) URLConnectionInstrumentation.openConnection(url.openConnection());
                    final String token = ((InstallationToken) tokenTask.getResult()).token;
                    // The installation ID comes from idTask's result and the token from the
                    // InstallationToken in tokenTask.
                    installationConfigSource.prepareRequest(httpURLConnection, (String) idTask.getResult(), token);
                }
                catch (IOException ex) {
                    // An IOException while opening or preparing the connection becomes a failed
                    // task instead of propagating to the caller.
                    return Tasks.forException(new RemoteConfigException("Failed to open HTTP stream connection", ex));
                }
                // On success, the prepared HttpURLConnection itself is the task result.
                return Tasks.forResult(httpURLConnection);
            }
            default: {
                // A successful task's result is forwarded, and a failure that carries an exception
                // forwards that exception to the TaskCompletionSource.
                final boolean successful = taskResult.isSuccessful();
                final TaskCompletionSource resultHandler = (TaskCompletionSource) this.owner;
                if (successful) {
                    resultHandler.setResult(taskResult.getResult());
                }
                else if (taskResult.getException() != null) {
                    resultHandler.setException(taskResult.getException());
                }
                else if (((AtomicBoolean) this.state).getAndSet(true)) {
                    ((SettableTask) ((ChainLink) ((ChainLink) this.extra).next).next).setResult(null);
                }
                // The branch always returns an already completed task with a null result, whatever
                // path was taken.
                return Tasks.forResult(null);
            }
        }
    }

    @Override
    public CheckResult run() {
        final PackageManager packageManager = (PackageManager) this.extra;
        final RootDetector rootDetector = (RootDetector) this.owner;
        final String tags = Build.TAGS;
        // A null Build.TAGS counts as not matching, so the first probe is false on such builds.
        final boolean testKeys = tags != null && tags.contains(StringDecoder.decode(StringDecoder.toBytes("AB5FB30E14293F812D")));
        if (testKeys) {
            rootDetector.report(StringDecoder.decode(StringDecoder.toBytes("BE48A52E5C312EB33B6A86A42C8A9F9C412F")), tags);
        }
        final Natives natives = Natives.a;
        // When `natives.g()` returns null, the package probe is skipped and counts as false.
        final String[] packageNames = natives.g();
        final Context context = (Context) this.state;
        boolean packagesFlagged;
        if (packageNames == null) {
            packagesFlagged = false;
        }
        else {
            final ArrayList<String> list = new ArrayList<String>();
            for (final String packageName : packageNames) {
                // Only packages that resolve to an ApplicationInfo contribute their sourceDir; the
                // collected paths are then handed to `natives.b` for the verdict.
                final ApplicationInfo applicationInfo = RootDetector.findApplicationInfo(context, packageName);
                if (applicationInfo != null) {
                    list.add(applicationInfo.sourceDir);
                }
            }
            final String[] sourceDirs = list.toArray(new String[list.size()]);
            Checks.checkNotNull(sourceDirs, StringDecoder.decode(StringDecoder.toBytes("BE4AAB09")));
            packagesFlagged = natives.b(sourceDirs);
            if (packagesFlagged) {
                rootDetector.report(StringDecoder.decode(StringDecoder.toBytes("BE48A53B492929B928729C8D23899195")), StringDecoder.decode(StringDecoder.toBytes("B15BB4134F27")));
            }
        }
        // The non-short-circuit `|` means `hasProperty` runs and can report even when an earlier
        // probe already matched.
        boolean rooted = testKeys | packagesFlagged | rootDetector.hasProperty(StringDecoder.decode(StringDecoder.toBytes("AD55EE095C212F8A3B")), StringDecoder.decode(StringDecoder.toBytes("EF")));
        boolean suFound = false;
        // Each path loop stops at its first hit, so it reports at most once.
        for (final String path : RootIndicators.suPaths) {
            if (new File(path).exists()) {
                rootDetector.report(StringDecoder.decode(StringDecoder.toBytes("BE48A53C502E3F8B0E619092278589")), path);
                suFound = true;
                break;
            }
        }
        rooted |= suFound;
        boolean rootFileFound = false;
        // Hits in this loop go through `rootDetector.hasPath` and are not reported here.
        for (final String path : RootIndicators.rootFiles) {
            if (rootDetector.hasPath(path)) {
                rootFileFound = true;
                break;
            }
        }
        rooted |= rootFileFound;
        // The environment variable is split into directories, and each directory is checked for
        // one decoded file name; the first match reports that directory.
        final String[] pathDirs = System.getenv(StringDecoder.decode(StringDecoder.toBytes("8F7B9432"))).split(StringDecoder.decode(StringDecoder.toBytes("E5")));
        boolean binaryInPath = false;
        for (final String dir : pathDirs) {
            if (new File(dir, StringDecoder.decode(StringDecoder.toBytes("AC4F"))).exists()) {
                rootDetector.report(StringDecoder.decode(StringDecoder.toBytes("B649930F762C0A992A7B")), dir);
                binaryInPath = true;
                break;
            }
        }
        rooted |= binaryInPath;
        final boolean fileExists = new File(StringDecoder.decode(StringDecoder.toBytes("F05FB41916313F9B2B619C953BC4928445284080D564567083F2"))).exists();
        // Here it is the absence of the file that sets the flag and triggers the report.
        if (!fileExists) {
            rootDetector.report(StringDecoder.decode(StringDecoder.toBytes("B6498F0E58013F8A2A7A9388218A899569225681C8791F")), StringDecoder.decode(StringDecoder.toBytes("F05FB41916313F9B2B619C953BC4928445284080D564567083F2")));
        }
        rooted |= !fileExists;
        boolean writableFound = false;
        for (final String path : RootIndicators.writablePaths) {
            // A path is flagged when the process can write to it, as reported by `File.canWrite`.
            if (new File(path).canWrite()) {
                rootDetector.report(StringDecoder.decode(StringDecoder.toBytes("BE48A53C562E3E9D2C60A2932B9F9C92482E")), path);
                writableFound = true;
                break;
            }
        }
        rooted |= writableFound;
        final String processTag = StringDecoder.decode(StringDecoder.toBytes("B649920F572C3396394080B130849E9557384081E0740C639CEBC260DFCCD7D4B85FB2"));
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(StringDecoder.decode(StringDecoder.toBytes("BE59B4134F2B2E81")));
        boolean processFound = false;
        // A null ActivityManager or a null process list leaves this probe false.
        if (activityManager != null) {
            final List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
            if (runningAppProcesses != null) {
                for (final ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
                    final String processName = processInfo.processName;
                    if (processName != null) {
                        boolean matches = false;
                        for (final String name : RootIndicators.suspiciousNames) {
                            // A process name matches when it contains any suspicious name, or the
                            // one further decoded substring checked below.
                            if (processName.contains(name)) {
                                matches = true;
                                break;
                            }
                        }
                        if (matches || processName.contains(StringDecoder.decode(StringDecoder.toBytes("B25BA7134A29")))) {
                            rootDetector.report(processTag, StringDecoder.decode(StringDecoder.toBytes("AB48B51F")));
                            processFound = true;
                            break;
                        }
                    }
                }
            }
        }
        rooted |= processFound;
        final String commandTag = StringDecoder.decode(StringDecoder.toBytes("B649920F572C3396394080B130849E9557384081F144"));
        // Three commands are run in turn. One that throws or returns null is passed over, and the
        // first output containing a suspicious name reports that command and ends the loop.
        final String[] commands = { StringDecoder.decode(StringDecoder.toBytes("AF49")), StringDecoder.decode(StringDecoder.toBytes("AF49E05778")), StringDecoder.decode(StringDecoder.toBytes("AF49E0575C")) };
        boolean commandOutputFound = false;
        for (final String command : commands) {
            String output = null;
            try {
                output = Platform.runCommand(command);
            }
            catch (Exception ex) {
                // a failing command counts as no output
            }
            if (output != null) {
                boolean matches = false;
                for (final String name : RootIndicators.suspiciousNames) {
                    if (output.contains(name)) {
                        matches = true;
                        break;
                    }
                }
                if (matches || output.contains(StringDecoder.decode(StringDecoder.toBytes("B25BA7134A29")))) {
                    rootDetector.report(commandTag, command);
                    commandOutputFound = true;
                    break;
                }
            }
        }
        rooted |= commandOutputFound;
        final String packageTag = StringDecoder.decode(StringDecoder.toBytes("B75BB328562D2E913074A58021809C9741386C9CD263196686E7D2"));
        boolean packageFound = false;
        for (final String name : RootIndicators.suspiciousNames) {
            // A suspicious name counts here only if it resolves to an installed application.
            if (RootDetector.findApplicationInfo(context, name) != null) {
                rootDetector.report(packageTag, StringDecoder.decode(StringDecoder.toBytes("AB48B51F")));
                packageFound = true;
                break;
            }
        }
        rooted |= packageFound;
        final String usageTag = StringDecoder.decode(StringDecoder.toBytes("B649920F572C3396394080B130849E9557384081F263197E99CFD777F3CADCC7"));
        final UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(StringDecoder.decode(StringDecoder.toBytes("AA49A11D5C312E992A60")));
        boolean usageFound = false;
        if (usageStatsManager != null) {
            final long currentTimeMillis = System.currentTimeMillis();
            // The window is the last 100,000,000 ms, about 27.8 hours. Without usage access the
            // list comes back empty, so the probe is not flagged.
            final List<UsageStats> usageStatsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, currentTimeMillis - 100000000L, currentTimeMillis);
            if (usageStatsList != null) {
                for (final UsageStats usageStats : usageStatsList) {
                    final String packageName = usageStats.getPackageName();
                    if (packageName != null) {
                        boolean matches = false;
                        for (final String name : RootIndicators.suspiciousNames) {
                            if (packageName.contains(name)) {
                                matches = true;
                                break;
                            }
                        }
                        if (matches || packageName.contains(StringDecoder.decode(StringDecoder.toBytes("B25BA7134A29")))) {
                            rootDetector.report(usageTag, StringDecoder.decode(StringDecoder.toBytes("AB48B51F")));
                            usageFound = true;
                            break;
                        }
                    }
                }
            }
        }
        rooted |= usageFound;
        // The block runs only when `Strings.equal` finds the literal equal to the decoded form of
        // the same literal.
        if (Strings.equal("BD5BB3135A", StringDecoder.decode(StringDecoder.toBytes("BD5BB3135A")))) {
            boolean suspiciousAppFound = false;
            List<ResolveInfo> resolveInfos;
            try {
                // Any exception is treated as no results.
                resolveInfos = packageManager.queryIntentActivities(new Intent(StringDecoder.decode(StringDecoder.toBytes("BE54A408562B3ED6377D81842C9FD391473F4C9DCF39354BA3CC"))), PackageManager.MATCH_ALL);
            }
            catch (Exception ex) {
                resolveInfos = null;
            }
            if (resolveInfos != null) {
                for (final ResolveInfo resolveInfo : resolveInfos) {
                    try {
                        // A package whose info cannot be read throws, and the catch below skips
                        // it.
                        final PackageInfo packageInfo = packageManager.getPackageInfo(resolveInfo.activityInfo.packageName, 4111);
                        if (packageInfo == null) {
                            continue;
                        }
                        final ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                        if (applicationInfo == null) {
                            continue;
                        }
                        // system apps are skipped
                        if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                            continue;
                        }
                        final ActivityInfo[] activities = packageInfo.activities;
                        if (activities == null) {
                            continue;
                        }
                        final ServiceInfo[] services = packageInfo.services;
                        if (services == null) {
                            continue;
                        }
                        final ActivityInfo[] receivers = packageInfo.receivers;
                        if (receivers == null) {
                            continue;
                        }
                        final ProviderInfo[] providers = packageInfo.providers;
                        // A package passes this gate only with non-null component arrays holding
                        // exactly 2 activities, 2 services, 1 receiver and 1 provider.
                        if (providers == null || activities.length != 2 || services.length != 2 || receivers.length != 1 || providers.length != 1) {
                            continue;
                        }
                        final HashSet<String> set = new HashSet<String>(Arrays.asList(StringDecoder.decode(StringDecoder.toBytes("BE54A408562B3ED62E76878C2B988E994B250BBBEF433D58A4C7E2")), StringDecoder.decode(StringDecoder.toBytes("BE54A408562B3ED62E76878C2B988E994B250BB4EE453D4DB8CDE357D6F2EAF08D6C89397C")), StringDecoder.decode(StringDecoder.toBytes("BE54A408562B3ED62E76878C2B988E994B250BA7F2522748A3CDFB5CC6FFF0F6")), StringDecoder.decode(StringDecoder.toBytes("BE54A408562B3ED62E76878C2B988E994B250BA3F4522A53B5C3FA55CDFDF8F6947B873F6A")), StringDecoder.decode(StringDecoder.toBytes("BE54A408562B3ED62E76878C2B988E994B250BB3E2543D59B9DDF85CC6FAF6E79465932E78161F")), StringDecoder.decode(StringDecoder.toBytes("BE54A408562B3ED62E76878C2B988E994B250BBAE8533D55A5D4F34BDEECE0EA88738E3E761509")), StringDecoder.decode(StringDecoder.toBytes("BE54A408562B3ED62E76878C2B988E994B250BA7F252274CA3CCF15CC0FDEBFC916E")), StringDecoder.decode(StringDecoder.toBytes("BE54A408562B3ED62E76878C2B988E994B250BA7F153395EAFDDE658D1E6F8F29A699F2D701612B70B47AAB411AEAFAF650871BBEE59")), StringDecoder.decode(StringDecoder.toBytes("BE54A408562B3ED62E76878C2B988E994B250BA0E4462D4FB9D6E950DCFEEDF493769F2A780111B91956A6"))));
                        final String[] requestedPermissions = packageInfo.requestedPermissions;
                        // The requested permissions must include every entry of the decoded set.
                        // The length check rejects shorter lists before the HashSet is built.
                        if (requestedPermissions != null && requestedPermissions.length >= set.size()
                                && new HashSet<String>(Arrays.asList(packageInfo.requestedPermissions)).containsAll(set)) {
                            // The size is in whole KiB by integer division. A 30,000-byte file
                            // gives 29 and falls in the 20–40 range; the other accepted range is
                            // 9,216–20,480 KiB.
                            final long sizeKb = new File(applicationInfo.sourceDir).length() / 1024L;
                            if (sizeKb >= 20L && sizeKb <= 40L || sizeKb >= 9216L && sizeKb <= 20480L) {
                                rootDetector.report(StringDecoder.decode(StringDecoder.toBytes("B75BB3375825338B3540819420")), StringDecoder.decode(StringDecoder.toBytes("AB48B51F")));
                                suspiciousAppFound = true;
                                break;
                            }
                        }
                    }
                    catch (Exception ex) {
                        // packages that cannot be inspected are skipped
                    }
                }
            }
            rooted |= suspiciousAppFound;
        }
        boolean nativeFlagged;
        // The native check is reported separately and starts the `nativeFlagged` group.
        if (natives.i()) {
            rootDetector.report(StringDecoder.decode(StringDecoder.toBytes("AD55AF0E77232E912876")), StringDecoder.decode(StringDecoder.toBytes("AB48B51F")));
            nativeFlagged = true;
        }
        else {
            nativeFlagged = false;
        }
        // `hasBinary` and the group of property checks are always evaluated because of `|`. Within
        // that group, `||` stops at the first property that matches.
        nativeFlagged = nativeFlagged | rootDetector.hasBinary(StringDecoder.decode(StringDecoder.toBytes("AC4F"))) | (rootDetector.hasProperty(StringDecoder.decode(StringDecoder.toBytes("B654A90E17312C9B707E94862B9896AF542D56")), StringDecoder.decode(StringDecoder.toBytes("AC4EAF0A49273E"))) || rootDetector.hasProperty(StringDecoder.decode(StringDecoder.toBytes("B654A90E17312C9B707E94862B9896AF542D5696")), StringDecoder.decode(StringDecoder.toBytes("AC4EAF0A49273E"))) || rootDetector.hasProperty(StringDecoder.decode(StringDecoder.toBytes("B654A90E17312C9B707E94862B9896AF572E5784C8741D")), StringDecoder.decode(StringDecoder.toBytes("AC4EAF0A49273E"))) || rootDetector.hasProperty(StringDecoder.decode(StringDecoder.toBytes("AF5FB20950312ED6337292883180D3984D2F40")), StringDecoder.decode(StringDecoder.toBytes("EE"))));
        boolean commandFlagged;
        if (Strings.equal("BD5BB3135A", StringDecoder.decode(StringDecoder.toBytes("BD5BB3135A")))) {
            // One decoded name is probed three ways: as a path, as a command to run, and through
            // `hasBinary`.
            final boolean pathFound = rootDetector.hasPath(StringDecoder.decode(StringDecoder.toBytes("BD4FB3035B2D22")));
            final String command = StringDecoder.decode(StringDecoder.toBytes("BD4FB3035B2D22"));
            boolean executed;
            try {
                final Process process = Runtime.getRuntime().exec(command);
                // Execution counts when a process with an input stream is obtained; the process is
                // destroyed at once, and any exception counts as not executed.
                executed = (process == null ? null : process.getInputStream()) != null;
                if (process != null) {
                    process.destroy();
                }
            }
            catch (Exception ex) {
                executed = false;
            }
            if (executed) {
                rootDetector.report(StringDecoder.decode(StringDecoder.toBytes("BC5BAE3F4127398D2A76B68E2F869C9E40")), command);
            }
            final boolean commandFound = pathFound | executed;
            final boolean binaryFound = rootDetector.hasBinary(StringDecoder.decode(StringDecoder.toBytes("BD4FB3035B2D22"))) | commandFound;
            boolean propertySet;
            // The property value is compared with the boxed Integer 1 through `equals`, so only
            // exactly 1 sets the flag.
            if (Platform.getIntProperty(StringDecoder.decode(StringDecoder.toBytes("AD55EE1E5C202F9F3972978D27"))).equals(1)) {
                rootDetector.report(StringDecoder.decode(StringDecoder.toBytes("BC52A519521228972E7687953BAF9892512C4293C37B1D")), StringDecoder.decode(StringDecoder.toBytes("AB48B51F")));
                propertySet = true;
            }
            else {
                propertySet = false;
            }
            commandFlagged = binaryFound | propertySet;
        }
        else {
            commandFlagged = false;
        }
        if (Strings.equal("BD5BB3135A", StringDecoder.decode(StringDecoder.toBytes("BD5BB3135A")))) {
            final String propertyName = StringDecoder.decode(StringDecoder.toBytes("AC5FB20C50213FD63F7797CF30849284"));
            final Integer property = Platform.getIntProperty(propertyName);
            boolean propertySet;
            if (property.equals(1)) {
                // The reported value is built as the property name, a decoded separator and the
                // property's value.
                rootDetector.reportValue(StringDecoder.decode(StringDecoder.toBytes("B64993034A363F950E619A9127998989613A5093CD4317")), StringBuilders.startWith(propertyName).append(StringDecoder.decode(StringDecoder.toBytes("FF00E0"))).append(property).toString());
                propertySet = true;
            }
            else {
                propertySet = false;
            }
            commandFlagged |= propertySet;
        }
        // Example: if only the su-path loop matched, `rooted` is true and the other groups are
        // false, so the result is CheckResult(false, true, true).
        return new CheckResult(!rooted, !nativeFlagged, !commandFlagged);
    }
}
