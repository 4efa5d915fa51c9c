/*
 * Runs one of several unrelated deferred jobs. kind picks the job, and target, first and second
 * carry its receiver and arguments, cast to the types each case expects. The jobs are: sending a
 * diagnostics JSON to the cloud connection, processing an intent, deleting and posting a unit,
 * loading emoji fonts, recording and totalling energy readings, opening a lamp page, restarting a
 * scan batch, and resolving tag info for a unit. Callers must pair each kind with objects of the
 * matching types, or the casts throw ClassCastException.
 */
package app.actions;


import model.Network2;
import app.check.DeviceRegistry;
import androidx.emoji2.text.DefaultEmojiCompatConfig;
import androidx.emoji2.text.EmojiCompat;
import app.dali.DaliDevice;
import app.dali.DeviceReader;
import app.dali.EnergyScan;
import app.dali.PeriodicTask;
import app.device.sync.ScanSession;
import app.dispatch.TaskDispatcher;
import app.messaging.IntentWorker;
import app.messaging.MessagingHelper;

import android.content.Intent;
import android.util.Pair;

import androidx.emoji2.text.m;
import androidx.emoji2.text.EmojiLoaderBridge;

import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.pages.DeferredActionRunnable;
import veldenia.ambi.pages.LampPage;
import veldenia.ambi.pages.UnitInfoPage;
import veldenia.ambi.ui.Casa;

import faceplate.FaceplateKey;
import faceplate.TagInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Stream;

import keys.KeyGenerator;

import app.log.Callback;
import app.log.DeviceLog;
import app.log.TextItem;
import app.log.ValueItem;

import app.model.BaseRecord;
import app.model.Fixture;
import app.model.FixtureStatus;
import app.model.MatchFilter;
import app.model.Unit;
import app.model.UnitDetails;
import app.model.ValueFormatter;

import nfc.reader.NfcVReader;

import org.json.JSONObject;

import tasks.CompletionSource;

public final class TaskRunner implements Runnable {
    public final Object first;

    public final Object second;

    /**
     * Values 0 to 8 have their own cases; any other value runs the tag lookup in default.
     */
    public final int kind;
    public final Object target;

    public TaskRunner(Object target, Object first, Object second, int kind) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                Callback listener1 = (Callback) this.second;
                FloatBuilder receiver1 = (FloatBuilder) this.target;
                // The TaggedDispatcher with tag 0 wraps the gateway and the listener for the
                // reply. The TaskDispatcher of kind 18 carries the JSON built by
                // DiagnosticsReporter and is handed to executeWhenConnected.
                TaggedDispatcher callback = new TaggedDispatcher(receiver1, 0, listener1);
                CloudConnector connection = (CloudConnector) receiver1.cloudConnector;
                // getClass() here only throws NullPointerException early when the connector is
                // null; later cases use the same idiom on their receivers.
                connection.getClass();
                JSONObject diagnosticsJson = (JSONObject) this.first;
                TaskDispatcher task = new TaskDispatcher(connection, diagnosticsJson, callback, 18);
                connection.executeWhenConnected(task);
                return;
            }
            case 1: {
                Object taskExecutor1 = this.target;
                Intent intent = (Intent) this.first;
                CompletionSource taskCompletionSource = (CompletionSource) this.second;

                IntentWorker task1 = (IntentWorker) taskExecutor1;
                task1.getClass();
                // The finally completes the CompletionSource with null even when processIntent
                // throws, so the source is completed either way. The exception still propagates
                // out of run.
                try {
                    task1.processIntent(intent);
                } finally {
                    taskCompletionSource.setResult(null);
                }
                return;
            }
            case 2: {
                MessagingHelper receiver = (MessagingHelper) this.target;
                receiver.getClass();
                Unit unit = (Unit) this.first;
                // The unit is removed before posting, so the callback sees it removed. Cases
                // 2 and 3 are identical.
                unit.delete();
                receiver.postResult(new ValueItem(unit), (Callback) this.second);
                return;
            }
            case 3: {
                MessagingHelper messagingHelper = (MessagingHelper) this.target;
                messagingHelper.getClass();
                Unit unit2 = (Unit) this.first;
                unit2.delete();
                messagingHelper.postResult(new ValueItem(unit2), (Callback) this.second);
                return;
            }
            case 4: {
                m task3 = (m) this.target;
                EmojiCompat.MetadataRepoLoaderCallback callback2 = (EmojiCompat.MetadataRepoLoaderCallback) this.first;
                ThreadPoolExecutor executor1 = (ThreadPoolExecutor)this.second;
                task3.getClass();
                try {
                    // A null provider is turned into an exception so that it reaches the same
                    // catch as any other failure.
                    androidx.emoji2.text.FontRequestEmojiCompatConfig provider = DefaultEmojiCompatConfig.create(task3.a);
                    if (provider == null)
                    {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    // The executor is assigned while holding the loader's lock.
                    provider.setLoadingExecutor(executor1);

                    // On success, the callback and executor go together to ShutdownCallback for
                    // the load. On any Throwable, the callback gets onFailed and the executor is
                    // shut down here.
                    EmojiCompat.MetadataRepoLoader fontProvider2 = EmojiLoaderBridge.loaderOf(provider);
                    EmojiLoaderBridge.ShutdownCallback emojiCallback = new EmojiLoaderBridge.ShutdownCallback(callback2, executor1);
                    fontProvider2.load(emojiCallback);
                } catch (Throwable t) {
                    callback2.onFailed(t);
                    executor1.shutdown();
                }
                return;
            }
            case 5: {
                UnitInfoPage rowTask = (UnitInfoPage) this.target;
                rowTask.getClass();
                // Both values come from one clock read. The date string uses SimpleDateFormat's
                // default time zone, while the logged UTC value is the raw epoch milliseconds.
                Date currentDate = new Date(System.currentTimeMillis());
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                String dateTimeString = dateFormat.format(currentDate);
                long epochTimeMs = currentDate.getTime();
                DeviceReader reader = (DeviceReader) this.first;
                // Only an active reader stores energy_ts on the device and adds a row; the log
                // line below is written either way and shows the active flag.
                if (reader.active) {
                    Long timestamp = epochTimeMs;
                    DaliDevice dali = (DaliDevice) this.second;
                    dali.setAttribute(timestamp, "energy_ts");
                    String msg = dateTimeString;
                    rowTask.addRow(msg, "energy_ts");
                }
                boolean active = reader.active;
                String logMsg = "Device reader Energy updated: [" + active + "] UTC=" + epochTimeMs + ": " + dateTimeString;
                DeviceLog.info(logMsg);
                return;
            }
            case 6: {
                LampPage receiver6 = (LampPage) this.target;
                receiver6.getClass();
                Fixture fixture = (Fixture) this.first;
                FixtureStatus fixtureStatus = fixture.status;
                // A loaded fixture opens its update page with the Casa. Otherwise changeProfile
                // runs only while the page is active, and nothing happens when it is not.
                boolean isLoaded = fixtureStatus == FixtureStatus.FixtureStatusLoaded;
                if (isLoaded) {
                    Casa domain3 = (Casa) this.second;
                    Fixture fixtureToOpen = fixture;
                    receiver6.openUpdatePage(domain3, fixtureToOpen);
                } else if (receiver6.isActive()) {
                    receiver6.changeProfile();
                }
                return;
            }
            case 7: {
                EnergyScan receiver5 = (EnergyScan) this.target;
                PeriodicTask task5 = receiver5.owner;
                // The owner's failures counter goes up on each run of this case, before the reader
                // state is checked.
                task5.failures++;
                DaliDevice device = (DaliDevice) this.first;
                Network2 network328;
                String addressString347;
                double output_power = device.getDouble("output_power");
                double energy_total = device.getDouble("energy_total");
                DeviceReader deviceReader = (DeviceReader) this.second;
                boolean deviceReaderActive = deviceReader.active;
                if (!deviceReaderActive) {
                    String message340 = "EnergyScan thread: read failed: " + device + " / " + device.getUnit();
                    network328 = task5.network;
                    Network2.logNetworkMessage(network328, message340);
                    DeviceLog.info(message340);
                    // Readings are summed only within fixed ranges: power from 0 up to but not
                    // including 100000, and energy from 0 up to but not including 1e8. So 250.0 is
                    // added, while -1 or 100000 is skipped. The active branch uses the same
                    // guards.
                    boolean isValidPower = 0.0D <= output_power && output_power < 100000.0D;
                    if (isValidPower) {
                        receiver5.totalPower = receiver5.totalPower + output_power;
                    }
                    boolean isValidEnergy = 0.0D <= energy_total && energy_total < 1.0E8D;
                    if (isValidEnergy) {
                        receiver5.totalEnergy = receiver5.totalEnergy + energy_total;
                    }
                    network328 = task5.network;
                    // Energy is divided by 1000 for the log, so an energy_total of 12345 prints as
                    // 12.345.
                    addressString347 = String.format(Locale.US, "OLD DATA -- ENERGY_SCAN: Power = %.3f W; Energy = %.3f kW on %s", Double.valueOf(output_power), Double.valueOf(energy_total / 1000.0D), device);
                    Network2.logNetworkMessage(network328, addressString347);
                } else {
                    receiver5.updateCount++;
                    long currentTime = System.currentTimeMillis();
                    boolean isValidPower47 = 0.0D <= output_power && output_power < 100000.0D;
                    if (isValidPower47) {
                        receiver5.totalPower = receiver5.totalPower + output_power;
                    }
                    boolean isValidEnergy51 = 0.0D <= energy_total && energy_total < 1.0E8D;
                    if (isValidEnergy51) {
                        receiver5.totalEnergy = receiver5.totalEnergy + energy_total;
                    }
                    UnitDetails details = null;
                    boolean logEnabled55 = DeviceLog.logEnabled;
                    // The summary is built only while DeviceLog.logEnabled is on, the flag that
                    // MappingFunction case 0 toggles.
                    if (logEnabled55) {
                        network328 = task5.network;
                        StringBuilder stringBuilder57 = new StringBuilder();
                        if (device.getUnit() != null) {
                            stringBuilder57.append((Object) device.getUnit().summary());
                            stringBuilder57.append("\n");
                        }
                        StringBuilder buffer56 = new StringBuilder("ENERGY_SCAN: ts = ")
                                .append(BaseRecord.formatTimestamp(currentTime)).append(" (last time was ");
                        // The previous energy_ts is read here, before setAttribute further down
                        // replaces it, so the log shows the last scan time. A missing or non-Long
                        // value prints as "null".
                        Object energy_tsObj = device.attributes.get("energy_ts");
                        String lastTime = energy_tsObj instanceof Long ? BaseRecord.formatTimestamp(((Long) energy_tsObj).longValue()) : null;
                        String message = buffer56.append(lastTime).append(')').toString();
                        DeviceLog.appendTo(stringBuilder57, message);
                        String log = String.format(Locale.US, "ENERGY_SCAN: Power = %.3f W; Energy = %.3f kW on %s", Double.valueOf(output_power), Double.valueOf(energy_total / 1000.0D), device);
                        DeviceLog.appendTo(stringBuilder57, log);
                        Network2.logNetworkMessage(network328, stringBuilder57.toString());
                    }
                    // Stores the scan time both as epoch millis in energy_ts and as formatted text
                    // in energy_time. It then marks the details dirty, but only when the device
                    // has a unit and that unit has details.
                    device.setAttribute(currentTime, "energy_ts");
                    String timeString = BaseRecord.formatTimestamp(currentTime);
                    device.setAttribute(timeString, "energy_time");
                    Unit unit122 = device.getUnit();
                    if (unit122 != null) {
                        details = unit122.getDetails();
                    }
                    if (details != null) {
                        details.markDirty(true, true);
                    }
                }

                return;
            }
            case 8: {
                ScanSession scanSession = (ScanSession) this.target;
                scanSession.getClass();
                boolean isScanStart = ((Boolean) this.second).booleanValue();
                // A null field means no timeout is pending. Otherwise the timeout is cancelled
                // with interruption allowed and cleared before the new batch is submitted.
                Future future2 = scanSession.timeoutTask;
                if (future2 != null) {
                    future2.cancel(true);
                    scanSession.timeoutTask = null;
                }
                scanSession.hub.getClass();
                // Each run gets a fresh key from KeyGenerator, which is passed with the list and
                // the start flag into a DeferredActionRunnable of kind 2.
                String sessionKey = KeyGenerator.newKey();
                DeferredActionRunnable action = new DeferredActionRunnable(scanSession, (List) this.first, sessionKey, isScanStart, 2);
                scanSession.submitTask(action);
                return;
            }
            default: {
                NfcVReader receiver2 = (NfcVReader) this.target;
                receiver2.getClass();
                Unit unit3 = (Unit) this.first;
                Callback callback3 = (Callback) this.second;
                try {
                    // A null unit is turned into NoSuchElementException so that it shares the
                    // catch below and delivers a TextItem made with no arguments. Any
                    // NoSuchElementException thrown by the calls inside the try lands there too.
                    if (unit3 == null) {
                        throw new NoSuchElementException();
                    }
                    FaceplateKey key1 = unit3.profile();

                    Stream stream = DeviceRegistry.all().stream();
                    // Takes the first registry entry that MatchFilter accepts for the profile key
                    // and maps it with ValueFormatter(11). No match, or a mapping to null, leaves
                    // the Optional empty and gives TagInfo.NotSet.
                    MatchFilter filter = new MatchFilter(key1, 1);
                    Stream filtered = stream.filter(filter);

                    Optional opt3 = filtered.findFirst();
                    ValueFormatter formatter2 = new ValueFormatter(11);
                    Optional mapped2 = opt3.map(formatter2);

                    TagInfo tagInfo = (TagInfo) mapped2.orElse(TagInfo.NotSet);

                    // The tag info and the profile key are delivered together as one Pair.
                    Pair<TagInfo, FaceplateKey> pair = new Pair<>(tagInfo, key1);
                    ValueItem deliver = new ValueItem(pair);

                    receiver2.deliver(deliver, callback3);
                } catch (NoSuchElementException e) {
                    TextItem item = new TextItem();
                    receiver2.deliver(item, callback3);
                }
            }
        }
    }
}
