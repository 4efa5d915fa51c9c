/*
 * Connects the app to its cloud REST API and builds the JSON it sends. Every request shown goes
 * through executeWhenConnected. That method runs the task at once when a network is connected,
 * reports false when offline with requestInFlight set, and otherwise shows a no-network dialog
 * that decides the outcome. The base URL is picked from baseUrls by serverIndex; both are shared
 * with Domain and changed through setServer. Lifecycle events drive the rest: onCreate builds the
 * base URL, onStart runs a connection check, and onStop clears pending requests unless a network
 * is still connecting.
 */
package veldenia.ambi.gateway.cloud;



import model.Network2;
import app.model.SiteGroup;
import app.constants.ServerConfig;

import app.ranges.IntRange;

import app.log.DeviceLog;
import app.log.DialogClickListener;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Lifecycle;

import veldenia.ambi.model.Domain;
import veldenia.ambi.pages.CallbackAdapter;
import veldenia.ambi.pages.SwitchDelegate;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import app.cloud.network.ConfirmCallback;
import app.cloud.network.ConfirmClickListener;
import app.cloud.network.ImageCallback;
import app.cloud.network.NetworkAttachTask;
import app.cloud.network.RawCloudRequest;
import app.cloud.network.ResultCallback;
import app.cloud.network.UserCallback;

import app.ui.TaskRunnable;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.device.Device;

import app.model.DeviceTracker;
import app.model.Fixture;
import app.model.FixtureType;
import app.model.RoomPhoto;
import app.model.ThrottledUpdater;
import app.model.Unit;
import app.model.UserAccount;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import errors.ErrorLog;

import text.StringFormat;

public class CloudConnector implements DefaultLifecycleObserver {
    
    /**
     * Accessed under its own monitor in clearRequests, which copies and empties it in one step.
     */
    public final ArrayList pendingRequests;
    /**
     * The same array object as ServerConfig.siteUrls, so writing slot 2 here also changes that
     * table; slot 2 holds the custom server address.
     */
    public final String[] baseUrls;
    public final BluetoothAdapter bluetoothAdapter;
    public final Casa casa;
    public final ConnectivityManager connectivityManager;
    /**
     * Rebuilt by updateBaseUrl; it keeps its old value, which is null at first, when a new URL is
     * malformed.
     */
    public URL baseUrl;
    public final Domain domain;
    /**
     * Index into baseUrls: buildBaseUrl gives 0 and 1 an api. host prefix, and 2 is the custom
     * address.
     */
    public int serverIndex;
    /**
     * Read by executeWhenConnected: if it is set while offline, the task gets false instead of a
     * dialog. The flag is false after any check, because both non-dialog paths clear it and the
     * dialog path is only taken when it is already false.
     */
    public boolean requestInFlight;
    public boolean pendingClear;
    /** Set when connectivity goes away; the UI shows the loss once and clears it. */
    public boolean connectionLost;

    public CloudConnector(Lifecycle lifecycle, Casa casa, BluetoothAdapter bluetoothAdapter, ConnectivityManager connectivityManager, Domain domain) {
        pendingRequests = new ArrayList();
        baseUrls = ServerConfig.siteUrls;
        // The server chosen in the settings, kept in app.plist by the domain.
        serverIndex = domain.serverIndex;
        if (domain.serverUrl != null) {
            // A saved custom address replaces slot 2 before any URL is built.
            baseUrls[2] = domain.serverUrl;
        }
        this.casa = casa;
        this.bluetoothAdapter = bluetoothAdapter;
        this.connectivityManager = connectivityManager;
        this.domain = domain;
        domain.cloudConnector = this;
        // Registered last, because if the lifecycle is already past CREATED, addObserver delivers
        // onCreate and the later events at once, and those read the fields set above.
        lifecycle.addObserver(this);
    }

    /**
     * Reads serverTime from a response as a UTC instant with millisecond precision; a missing or
     * empty value throws ParseException at offset 0.
     */
    public static Date parseServerTime(JSONObject response) throws ParseException {
        String serverTime = response.optString("serverTime", "");
        if (TextUtils.isEmpty(serverTime)) {
            throw new ParseException("Response does not contain serverTime", 0);
        } else {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Fraction digits beyond three are cut before parsing, so a value ending in .1234567Z
            // is read as .123Z, which matches the SSS pattern.
            return df.parse(serverTime.replaceFirst("(\\.\\d{3})\\d*Z$", "$1Z"));
        }
    }

    /**
     * Codes that are not listed, such as 500 or 200, all fall to the default type 1.
     */
    public static int toErrorType(int code) {
        switch (code) {
            case 0:
                return 6;
            default:
                return 1;
            case 401:
                return 2;
            case 403:
                return 3;
            case 404:
            case 410:
                return 4;
        }
    }

    /**
     * Online, the callback gets true at once. Offline with requestInFlight set, it gets false.
     * Otherwise nothing is called here, and the dialog's two listeners, which both hold the
     * callback, decide what it receives.
     */
    public final void executeWhenConnected(final ConfirmCallback callback) {
        if (this.isNetworkAvailable()) {
            callback.onConfirm(true);
            // Cleared after the callback returns, so a flag set inside the callback is cleared as
            // well.
            this.requestInFlight = false;
        } else if (this.requestInFlight) {
            callback.onConfirm(false);
            this.requestInFlight = false;
        } else {
            ConfirmClickListener negativeListener = new ConfirmClickListener(callback, 0);
            UiUtils.showDialog(
                this.casa,
                "no_network",
                2131821445,
                2131821444,
                2131820696,
                new DialogClickListener(this, 27, callback),
                2131820638,
                negativeListener
            );
        }

    }

    public final String buildBaseUrl() {
        String url = baseUrls[serverIndex];
        if (serverIndex < 2) {
            int protocolEnd = url.indexOf("://");
            if (protocolEnd != -1) {
                return url.substring(0, protocolEnd + 3) + "api." + url.substring(protocolEnd + 3);
            }
        }

        return StringFormat.concat(url, "/api/");
    }

    /**
     * Needs a network with an id, a signed-in user on the domain and a site; otherwise the
     * callback gets result 1 at once, without any connection check.
     */
    public final void sendAuthorized(Network2 network, SiteGroup site, ResultCallback callback) {
        if (network != null && network.id != null && this.domain.user != null && site != null) {
            executeWhenConnected(new NetworkAttachTask(this, network, site, callback, 0));
        } else {
            callback.onResult(1, null);
        }
    }
    
    /**
     * Copying and clearing happen under one lock, so the posted task works on a private copy while
     * the shared list is already empty.
     */
    public final void clearRequests() {
        ArrayList requestsCopy;
        synchronized(pendingRequests) {
            requestsCopy = new ArrayList(pendingRequests);
            pendingRequests.clear();
        }

        ThrottledUpdater.handler.post(new TaskRunnable(16, requestsCopy));
        pendingClear = false;
    }

    /**
     * Needs a roomCode and a place with a cloud session, otherwise the callback gets result 1. The flag is
     * set first so that, offline, the callback gets false instead of a dialog.
     */
    public final void downloadImage(RoomPhoto photo, ResultCallback callback) {
        if (photo.roomCode != null) {
            Network2 network = photo.place;
            if (network != null && network.session != null) {
                requestInFlight = true;
                // Authenticated GET of image/<roomCode> using the place's session with response
                // type 1; the ImageCallback receives both the photo and the caller's callback.
                request("image/" + photo.roomCode, "downloadImage " + photo + ": ", network.session, true, "GET", null, 1, new ImageCallback(photo, callback, 0));
                return;
            }
        }

        DeviceLog.info("downloadImage with unproper image " + photo);
        callback.onResult(1, null);
    }

    /**
     * Returns the network's public fields plus the session tag as token, a device name and the
     * client user agent; a JSON error is logged, and whatever was added so far is returned.
     */
    public final JSONObject exportNetwork(Network2 network) {
        JSONObject data = network.exportPublicFields(false);
        
        try {
            data.put("token", domain.sessionTag);
            String deviceName = "";
            
            // getName can throw SecurityException when the Bluetooth permission is not granted;
            // deviceName then stays empty rather than failing the export.
            try {
                String adapterName;
                if (bluetoothAdapter != null) {
                    adapterName = bluetoothAdapter.getName();
                } else {
                    adapterName = "";
                }

                // Characters that UiUtils flags are replaced with ? before the name goes into the
                // JSON.
                if (UiUtils.needsEscape(adapterName)) {
                    String charPattern = "?";
                    adapterName = UiUtils.replaceInvalid(adapterName, charPattern);
                }
                deviceName = adapterName;
            } catch (SecurityException ignored) { }

            data.put("deviceName", deviceName);
            data.put("clientInfo", casa.getUserAgent());
        } catch (JSONException e) {
            DeviceLog.error(this + " exportNetwork: " + e, e);
        }
        
        return data;
    }

    @Override
    public final void onStop(LifecycleOwner owner) {
        // While the domain has a network connecting, stopping leaves both the flag and the queued
        // requests alone.
        if (domain.hasConnectingNetwork()) {
            return;
        }
        requestInFlight = false;

        // Any Throwable from clearing is logged, so onStop itself never throws.
        try {
            clearRequests();
        } catch (Throwable e) {
            DeviceLog.error(this + "cleanRequests " + e, e);
        }

    }

    /**
     * Builds appName/major.minor:code, where code is an 8-digit time-based one-time password. The
     * password is an HMAC-SHA256 over the 30-second step counter, keyed with the network uuid plus
     * a fixed suffix, then dynamically truncated. It returns null only if the prefix comes out
     * empty.
     */
    public final String generateOtp(Network2 network, Date date) throws InvalidKeyException, NoSuchAlgorithmException {
        String userId = UiUtils.getStringOrDefault(casa, "app_display_name", casa.getApplicationInfo().loadLabel(casa.getPackageManager()).toString());

        String userAgent;
        // The version 3.15.1 splits into three parts, so the prefix ends in 3.15.
        String[] str = "3.15.1".split("\\.");
        if (str.length > 1) {
            String major = str[0];
            String minor = str[1];

            userAgent = userId + "/" + major + "." + minor;
        } else {
            userAgent = null;
        }

        if (TextUtils.isEmpty(userAgent)) {
            return null;
        } else {
            String algKey = StringFormat.concat(network.uuid, "TOTP_SALT_PLACEHOLDER");

            byte[] secretKey = algKey.getBytes(StandardCharsets.UTF_8);
            // 30 seconds converts to 30000 ms.
            long timeStepMillis = TimeUnit.MILLISECONDS.convert(30L, TimeUnit.SECONDS);

            // Counter of whole 30-second steps since the epoch; for example, 95000 ms gives
            // floor(3.17) = 3.
            long timeSlot = (long) Math.floor((double) date.getTime() / (double) timeStepMillis);
            ByteBuffer byteBuffer = ByteBuffer.allocate(8);
            // Written big-endian, ByteBuffer's default byte order, as the 8-byte HMAC message.
            byteBuffer.putLong(0, timeSlot);

            Mac algInstance = Mac.getInstance("HmacSHA256");
            algInstance.init(new SecretKeySpec(secretKey, "RAW"));
            byte[] hash = algInstance.doFinal(byteBuffer.array());

            //dynamic truncation
            if (!(hash.length == 0)) {
                // The low 4 bits of the last byte give an offset from 0 to 15, so reading bytes
                // offset to offset+3 stays inside the 32-byte SHA-256 result.
                byte offset = (byte) (hash[hash.length - 1] & 15);
                ByteBuffer otpByteBuffer = ByteBuffer.allocate(4);

                for (int i1 = 0; i1 < 4; ++i1) {
                    otpByteBuffer.put(i1, hash[i1 + offset]);
                }

                // Clearing the top bit keeps the 31-bit value non-negative.
                otpByteBuffer.put(0, (byte) (otpByteBuffer.get(0) & 127));
                double base = 10;
                double totpLength = 8;
                // 10 to the 8th, 100000000, keeps the last 8 decimal digits.
                int divisor = (int) Math.pow(base, totpLength);
                // For example, 1234567890 % 100000000 = 34567890.
                int otp = otpByteBuffer.getInt() % divisor;

                String otpString = String.valueOf(otp);
                CharSequence otpChars;
                // The value is below 100000000, so 8 digits is the most it can have, and such a
                // string is kept whole.
                if (8 <= otpString.length()) {
                    otpChars = otpString.subSequence(0, otpString.length());
                } else {
                    // left-pad with zeros to 8 digits
                    StringBuilder padded = new StringBuilder(8);
                    int current = 1;
                    // The number of zeros needed is 8 minus the digit count; the loop below
                    // appends one '0' per step from 1 to last, so 4567 becomes 00004567.
                    int last = new IntRange(1, 8 - otpString.length(), 1).last;
                    boolean hasNext = 1 <= last;
                    if (!hasNext) {
                        current = last;
                    }

                    while (hasNext) {
                        if (current == last) {
                            if (!hasNext) {
                                throw new NoSuchElementException();
                            }
                            hasNext = false;
                        } else {
                            current++;
                        }

                        padded.append('0');
                    }

                    padded.append((CharSequence) otpString);
                    otpChars = padded;
                }

                String otpPadded = otpChars.toString();
                //end totp stuff

                return StringFormat.concat3(userAgent, ":", otpPadded);
            } else {
                throw new NoSuchElementException("Array is empty.");
            }
        }
    }

    /**
     * Adds a URL-encoded channel query parameter, taken from channelName or else from the domain's
     * update channel, and sends an unauthenticated GET with no session; if neither channel is set,
     * the URL goes out unchanged.
     */
    public final void getWithChannel(String url, String name, String channelName, int finished, ResultCallback callback) {
        String separator = "?";
        String channel;
        if (channelName != null) {
            channel = channelName;
        } else {
            channel = domain.updateChannel;
        }

        if (channel != null) {
            try {
                channel = "channel=" + URLEncoder.encode(channel, "UTF-8");
                String delimiter;
                // An = or ? already in the URL means a query exists, so & joins instead; list
                // becomes list?channel=x, and list?a=1 becomes list?a=1&channel=x.
                if (url.contains("=") || url.contains(separator)) {
                    delimiter = "&";
                } else {
                    delimiter = separator;
                }

                url += delimiter + channel;
            } catch (UnsupportedEncodingException e) {
                // On an encoding failure the URL is sent without the channel.
                DeviceLog.error(name + ": channel=" + channel + ": " + e, e);
            }
        }

        request(url, name + " " + url + ": ", null, false, "GET", null, finished, callback);
    }

    /**
     * Sends nothing itself: the request is wrapped in a RawCloudRequest and handed to
     * executeWhenConnected, so it follows the same online, offline-flag and dialog rules as the
     * other shown calls.
     */
    public final void request(String url, String tag, String fallbackSession, boolean useAuth, String AuthMethod, JSONObject body, int responseType, ResultCallback callback) {
        executeWhenConnected(new RawCloudRequest(this, url, fallbackSession, useAuth, AuthMethod, body, responseType, tag, callback));
    }

    /**
     * Builds the pairing payload with countryCode, network, application and a one-element devices
     * array; a JSONException stops the filling and returns the object as built so far.
     */
    public final JSONObject buildPairingJson(Device device, Network2 network, JSONObject schedule, Unit unit) {
        Context contextWrapper = casa;
        String countryCode = "-";
        JSONObject jsonPayload = new JSONObject();
        DeviceTracker deviceTracker = this.domain.devicePersister;

        try {
            // The tracker's stored country code wins; otherwise the telephony network country is
            // used, and an empty result becomes -.
            if (!TextUtils.isEmpty(deviceTracker.countryCode)) {
                countryCode = deviceTracker.countryCode;
            } else {
                countryCode = deviceTracker.domain.casa.telephonyManager.getNetworkCountryIso();
            }

            String countryCode2;
            if (TextUtils.isEmpty(countryCode)) {
                countryCode2 = "-";
            } else {
                countryCode2 = countryCode;
            }

            jsonPayload.put("countryCode", countryCode2);
            JSONObject jsonNetwork = new JSONObject();
            String networkId;
            if (network.id == null) {
                networkId = "-";
            } else {
                networkId = network.id;
            }

            jsonNetwork.put("Id", networkId);
            jsonNetwork.put("uuid", network.uuid);
            String siteId;
            if (network.site != null) {
                SiteGroup site = network.site;
                siteId = site.siteId;
            } else {
                siteId = "-";
            }

            jsonNetwork.put("siteId", siteId);
            JSONObject jsonLocation = new JSONObject();
            Locale locale = Locale.US;
            // Formatting with Locale.US keeps a dot as the decimal separator so parseDouble
            // accepts the text; the round trip leaves the coordinates rounded to 8 decimals.
            jsonLocation.put("latitude", Double.parseDouble(String.format(locale, "%.8f", Double.valueOf(network.latitude))));
            jsonLocation.put("longitude", Double.parseDouble(String.format(locale, "%.8f", Double.valueOf(network.longitude))));
            jsonNetwork.put("location", jsonLocation);
            TimeZone timeZone = network.timeZone;
            // A network without a time zone reports the device's default zone id.
            jsonNetwork.put("timezone", (timeZone == null ? TimeZone.getDefault() : timeZone).getID());
            jsonPayload.put("network", jsonNetwork);

            JSONObject jsonApplication = new JSONObject();
            String appName = UiUtils.getStringOrDefault(contextWrapper, "app_display_name", contextWrapper.getApplicationInfo().loadLabel(contextWrapper.getPackageManager()).toString());
            jsonApplication.put("name", appName);
            jsonApplication.put("version", "3.15.1");
            jsonApplication.put("platform", "android");
            jsonApplication.put("platformVersion", Build.VERSION.RELEASE);
            jsonApplication.put("timezone", deviceTracker.timezone);
            JSONObject jsonLocation2 = new JSONObject();
            jsonLocation2.put("latitude", Double.parseDouble(String.format(locale, "%.8f", Double.valueOf(deviceTracker.latitude))));
            jsonLocation2.put("longitude", Double.parseDouble(String.format(locale, "%.8f", Double.valueOf(deviceTracker.longitude))));
            jsonApplication.put("location", jsonLocation2);
            jsonPayload.put("application", jsonApplication);

            JSONArray jsonDevicesArray = new JSONArray();
            JSONObject jsonDevice = new JSONObject().put("address", String.valueOf(device.getAddress2())).put("fixtureId", device.getFixture().fixtureId);

            int unitId;
            if (unit != null) {
                // When a unit is given, its deviceId overrides the device's own unit id.
                unitId = unit.deviceId;
            } else {
                unitId = device.getUnitId();
            }

            jsonDevice = jsonDevice.put("unitId", unitId);
            String firmwarePretty = UiUtils.formatFirmwareVersion(device.getFirmwareVersion());
            jsonDevice = jsonDevice.put("firmwareVersion", firmwarePretty).put("protocolVersion", device.getProtocolVersion());
            Date nowDate = new Date();
            // The pairing time is the current time in UTC, to whole seconds.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", locale);
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            jsonDevice = jsonDevice.put("pairingTimeUtc", df.format(nowDate));
            String unitType;
            // Switches and battery sensors always report "EnOceanDevice". Otherwise the fixture type
            // ordinal indexes the names table: ordinals 0 to 6 map to it and ordinal 7 gives
            // "Unknown".
            if (unit == null || (!unit.mode.isSwitch() && !unit.mode.isBatterySwitch())) {
                FixtureType fixtureType = device.getFixture().type;
                String[] typeNames = {"Luminaire", "Driver", "BatterySwitch", "PushButton", "Sensor", "BatterySensor",
                        "Gateway"};
                unitType = fixtureType.ordinal() == 7 ? "Unknown" : typeNames[fixtureType.ordinal()];
            } else {
                unitType = "EnOceanDevice";
            }

            jsonDevice.put("unitType", unitType);
            // Schedule entries are copied onto the device object last, so a key that matches an
            // earlier field, such as unitType, replaces it.
            if (schedule != null && schedule.length() != 0) {
                Iterator iterator = schedule.keys();

                while(iterator.hasNext()) {
                    String key = (String) iterator.next();
                    jsonDevice.put(key, schedule.get(key));
                }
            }
            
            jsonDevicesArray.put(jsonDevice);
            jsonPayload.put("devices", jsonDevicesArray);
        } catch (JSONException e) {
            return jsonPayload;
        }

        return jsonPayload;
    }

    /**
     * A null user gives result 1; otherwise an authenticated GET of user/<uuid> with response type
     * 2 feeds a UserCallback.
     */
    public final void getUser(UserAccount user, ResultCallback callback) {
        if (user == null) {
            callback.onResult(1, null);
        } else {
            String url = "user/" + user.uuid;
            request(url, ErrorLog.describe("getUser ", url, ": "), null, true, "GET", null, 2, new UserCallback(this, user, callback, 3));
        }
    }

    @Override
    public final void onStart(LifecycleOwner owner) {
        // Set first so that, while offline, the start check reports false instead of showing the
        // dialog.
        requestInFlight = true;
        executeWhenConnected(new SwitchDelegate(2));
    }

    @Override
    public final void onCreate(LifecycleOwner owner) {
        // The base URL is built here, before onStart can trigger any request.
        updateBaseUrl();
    }

    /** Connectivity came back (ConnectivityReceiver): the start check runs again, as in onStart. */
    public final void onNetworkConnected(Casa casa) {
        DeviceLog.info(this + " network connected");
        onStart(casa);
    }

    /** Connectivity went away (ConnectivityReceiver). */
    public final void onNetworkDisconnected(Casa casa) {
        DeviceLog.info(this + " network disconnected");
        this.connectionLost = true;
    }

    public final boolean isNetworkAvailable() {
        // True only for an active network that reports itself connected; having no active network
        // counts as offline.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public final void loadFixtureIcon(Fixture fixture, ResultCallback callback) {
        // Set unconditionally, so this unauthenticated icon request fails quietly when offline
        // instead of prompting.
        requestInFlight = true;
        String url = StringFormat.appendTo(new StringBuilder("fixture/"), fixture.fixtureId, "/icon");
        request(url, ErrorLog.describe("loadFixtureIcon ", url, ": "), null, false, "GET", null, 1, new CallbackAdapter(fixture, 6, callback));
    }

    public final void resolveNetworkRestore(Network2 network, int selectedVersionId, int restoredVersionId, ResultCallback callback) {
        if (network != null && network.id != null) {
            // For example, network id n1 with versions 5 and 3 gives network/n1/history/5/3, sent
            // as an authenticated PUT with the network's session.
            String url = "network/" + network.id + "/history/" + selectedVersionId + "/" + restoredVersionId;
            request(url, ErrorLog.describe("networkRestoreResolve ", url, ": "), network.session, true, "PUT", null, 2, callback);
            return;
        }

        // A null network, or one without an id, gives result 1 without a request.
        callback.onResult(1, null);
    }

    public final void updateBaseUrl() {
        try {
            String updatedUrl = buildBaseUrl();
            baseUrl = new URL(updatedUrl);
        } catch (MalformedURLException e) {
            // A malformed URL leaves baseUrl at its previous value, and that value is what gets
            // logged below.
            DeviceLog.error("wrong url " + e, e);
        }

        DeviceLog.info(this + "setBaseURL " + baseUrl);
    }

    public final void setServer(int serverIndex, String serverUrl, boolean refreshSession) {
        // -1 leaves both the server index and the gateway untouched. The gateway follows the
        // index; index 2 sends it to the custom address too.
        if (serverIndex != -1) {
            this.serverIndex = serverIndex;
            domain.serverIndex = serverIndex;
        }

        if (serverUrl != null) {
            baseUrls[2] = serverUrl;
            domain.serverUrl = serverUrl;
        }

        if (serverIndex != -1) {
            GatewayConnector gatewayConnector = casa.gatewayConnector;
            // Inside this branch, any index below -1 is given to the gateway as 0.
            gatewayConnector.urlIndex = serverIndex > -1 ? serverIndex : 0;
            gatewayConnector.setBaseUrl();
        }
        // Saved after both the index and the custom address are applied, so the stored settings
        // hold the new pair.
        domain.saveSettings();

        // The cloud base URL is rebuilt only after saving, and the session refresh, if asked for,
        // comes last.
        updateBaseUrl();
        
        if (refreshSession) {
            domain.refreshSession();
        }

    }

    public final String getAppUrl() {
        int index = serverIndex;
        String url;
        if (index != 1 && index != 2) {
            url = baseUrls[index];
            String appPrefix = "//app.";
            url = url.replace("//", appPrefix);
        } else {
            url = baseUrls[index];
        }

        return url;
    }

    /** Opens the cloud web app at the given path (appended to getAppUrl()) in the browser. */
    public final void open(String path) {
        String url = getAppUrl() + path;
        try {
            casa.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url)));
        } catch (android.content.ActivityNotFoundException e) {
            DeviceLog.error(this + " open " + url + ": " + e, e);
        }
    }
}
