/*
 * One Runnable whose mode selects one of four jobs, reusing the untyped fields target, payload,
 * listener and code differently in each. Mode 0 detaches a view from its parent and runs a
 * callback once it is detached, reposting itself up to ten times. Mode 1 delivers one event to
 * every matching listener entry, then removes itself from the dispatcher's lists and posts the
 * next queued task. Mode 2 processes a deferred deep link response. Any other mode finishes a
 * wakeful service intent once its request is the last one. The int-only constructor sets nothing
 * but mode, so callers using it must fill the public fields before run.
 */
package app.log;



import model.Network2;
import app.model.Scene;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import app.analytics.AnalyticsLogger;
import app.analytics.CellAction;
import app.analytics.ConsentChecker;
import app.analytics.ConsentDefaults;
import app.analytics.ConsentParams;
import app.analytics.DataCollectionSettings;
import app.analytics.DeviceActionListener;
import app.analytics.PageSpec;
import app.analytics.SiteGroup;
import app.device.Device;
import app.dispatch2.ActionTask;
import app.model.Cell;
import app.model.ChangeEvent;
import app.model.Fixture;
import app.model.ListenerEntry;
import app.model.Photo;
import app.model.RegularScene;
import app.model.Subscription;
import app.model.SwitchListener;
import app.model.ThrottledUpdater;
import app.model.Unit;
import app.model.UserAccount;
import app.async.DelayedCallback;
import types.ControlTypes;

import veldenia.ambi.model.Domain;
import veldenia.ambi.model.EventDispatcher;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import com.google.android.gms.internal.measurement.T3_2;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class MultiModeRunnable implements Runnable {
  public final int mode;

  public Object target;
  public Object payload;

  public Object listener;

  /**
   * Mode 0 uses code as a retry counter starting at 0, mode 1 as the event type passed to
   * ControlTypes.ordinal, mode 2 as the HTTP response status, and other modes as the service start
   * id.
   */
  public int code;

  public MultiModeRunnable(int mode) {
    this.mode = mode;
  }

  /**
   * Mode 0: target is the view to detach, payload is the activity used for reposting, and listener
   * is the callback cast to Runnable once the view is detached.
   */
  public MultiModeRunnable(View target, Casa payload, ActionTask listener) {
    mode = 0;
    this.target = target;
    this.payload = payload;
    this.listener = listener;
  }

  /**
   * Mode 1: the dispatcher supplies the queue and pending lists that run updates afterwards,
   * entries are the ListenerEntry items to notify, and payload and code describe the event.
   */
  public MultiModeRunnable(EventDispatcher dispatcher, ArrayList entries, Object payload, int code) {
    mode = 1;
    listener = dispatcher;
    this.target = entries;
    this.payload = payload;
    this.code = code;
  }

  @Override
  public final void run() {
    switch (mode) {
    case 0: {
      View target = (View) this.target;
      ViewGroup parent = (ViewGroup) target.getParent();
      Runnable callback = (Runnable) listener;
      Casa casa = (Casa) payload;
      // With no parent the view is already detached, so the callback runs at once. A parent that
      // is set but does not list the view as a child causes this same runnable to be reposted
      // through UiUtils.postRetry with 100.
      if (parent == null || parent.indexOfChild(target) < 0) {
        if (parent != null) {
          DeviceLog.info("has parent but parent does not have view: parent=" + parent + " view=" + target);
          // The post-increment allows ten reposts, at code values 0 through 9; after that the
          // runnable stops reposting and the callback is never run.
          if (code++ < 10) {
            UiUtils.postRetry(100, casa, this);
          }
        } else {
          callback.run();
        }
        break;
      }
  
      parent.removeView(target);
  
      // The parent is checked again after removal; only a fully detached view lets the callback
      // run, and otherwise the same ten-attempt repost limit applies.
      if (target.getParent() != null) {
        DeviceLog.info("has parent after removeView");
        if (code++ < 10) {
          UiUtils.postRetry(100, casa, this);
        }
      } else {
        callback.run();
      }
    } break;
    case 1:
      EventDispatcher dispatcher = (EventDispatcher) listener;
      // An entry is notified only if it has a listener and its matches(code, payload) accepts the
      // event. The payload is cast to the type the ordinal implies, so a payload of the wrong type
      // throws ClassCastException.
      for (ListenerEntry entry : (Iterable<ListenerEntry>) target) {
        SwitchListener switchListener = entry.listener;
        if (switchListener == null || !entry.matches(code, payload)) {
          continue;
        }
  
        Object event = payload;
        // Ordinals 9 and 10 both call onUnitUpdated, 0 and 39 both call onDomainLoaded, and
        // ordinal 2 or any unlisted ordinal notifies nothing.
        switch (ControlTypes.ordinal(code)) {
        case 0:
          switchListener.onDomainLoaded();
          break;
        case 1:
          switchListener.onNetworkLoaded((Network2)event);
          break;
        case 3:
          switchListener.onPhotoAdded((Photo)event);
          break;
        case 4:
          switchListener.onPhotoUpdated((Photo)event);
          break;
        case 5:
          switchListener.onPhotoRemoved((Photo)event);
          break;
        case 6:
          switchListener.onUnitAdded((Unit)event);
          break;
        case 7:
          switchListener.onUnitChanged((Unit)event);
          break;
        case 8:
          switchListener.onUnitRemoved((Unit)event);
          break;
        case 9:
        case 10:
          switchListener.onUnitUpdated((Unit)event);
          break;
        case 11:
          Unit unit2 = (Unit)event;
          break;
        case 12:
          switchListener.onUnitStateChanged((Unit)event);
          break;
        case 13:
          switchListener.onChange((ChangeEvent) event);
          break;
        case 14:
          switchListener.onSubscribed((Subscription)event);
          break;
        case 15:
          switchListener.onSubscriptionChanged((Subscription)event);
          break;
        case 16:
          switchListener.onUnsubscribed((Subscription)event);
          break;
        case 17:
          Subscription subscription3 = (Subscription)event;
          break;
        case 18: {
          Scene scene = (Scene)event;
          switchListener.onSceneEdited();
          break;
        }
        case 19:
          switchListener.onSceneAdded((Scene)event);
          break;
        case 20:
          switchListener.onSceneRemoved((Scene)event);
          break;
        case 21:
          switchListener.onRegularSceneChanged((RegularScene)event);
          break;
        case 22: {
          Scene scene = (Scene)event;
          switchListener.onAllScenesChanged();
          break;
        }
        case 23: {
          Cell cell = (Cell)event;
          switchListener.onCellsCleared();
          break;
        }
        case 24: {
          Cell cell = (Cell)event;
          switchListener.onCellsLoaded();
          break;
        }
        case 25: {
          Cell cell = (Cell)event;
          switchListener.onCellsSorted();
          break;
        }
        case 26:
          switchListener.onDataReset();
          break;
        case 27: {
          Network2 resetNetwork = (Network2)event;
          switchListener.onNetworkReset();
          break;
        }
        case 28:
          switchListener.onNetworkStateChanged((Network2)event);
          break;
        case 29:
          switchListener.onNetworkDeleted((Network2)event);
          break;
        case 30:
          switchListener.onNetworkUpdated((Network2)event);
          break;
        case 31:
          switchListener.onNetworkSynced((Network2)event);
          break;
        case 32: {
          Network2 connectedNetwork = (Network2)event;
          switchListener.onNetworkConnected();
          break;
        }
        case 33:
          switchListener.onDeviceAdded((Device)event);
          break;
        case 34:
          switchListener.onDeviceChanged((Device)event);
          break;
        case 35: {
          Device device = (Device)event;
          switchListener.onDeviceOnline();
          break;
        }
        case 36: {
          // offline devices also get the general change notification
          Device device = (Device)event;
          switchListener.onDeviceOffline();
          switchListener.onDeviceChanged((Device)event);
          break;
        }
        case 37:
          switchListener.onFixtureChanged((Fixture)event);
          break;
        case 38:
          switchListener.onDomainChanged((Domain)event);
          break;
        case 39: {
          Domain domain = (Domain)event;
          switchListener.onDomainLoaded();
          break;
        }
        case 40:
          switchListener.onNetworkInitialized((Network2)event);
          break;
        case 41: {
          Device device = (Device)event;
          switchListener.onDevicesCleared();
          break;
        }
        case 42: {
          UserAccount account = (UserAccount)event;
          break;
        }
        case 43:
          switchListener.onMapChanged((Map)event);
          break;
        default:
          break;
        }
      }
  
      // Both lists are guarded by the queue's monitor, so removing this task and handing off the
      // next one happen as one step for any code that also synchronizes on the queue.
      synchronized (dispatcher.queue) {
        dispatcher.queue.remove(this);
        dispatcher.pending.remove(this);
  
        // Only the head of the queue is considered. If it is not already pending, it is taken off
        // the queue and posted with delay 10 inside an ActionTask with code 29. A head that is
        // already pending stays queued and nothing is posted.
        if (!dispatcher.queue.isEmpty()) {
          Runnable nextTask = (Runnable) dispatcher.queue.get(0);
          if (!dispatcher.pending.contains(nextTask)) {
            dispatcher.queue.remove(nextTask);
            ThrottledUpdater.handler
                .postDelayed(new ActionTask(this, 29, nextTask), 10L);
          }
        }
  
      }
      break;
    case 2: {
      // In this mode target is a DelayedCallback whose target is a PageSpec, payload holds the
      // request exception, and listener holds the response bytes.
      DataCollectionSettings dataSettings = ((PageSpec) ((DelayedCallback)target).target).settings;
      ConsentChecker consentChecker = dataSettings.consentChecker;
      int responseCode = code;
      Exception requestError = (Exception) payload;
      AnalyticsLogger logger = dataSettings.logger;
      // Success requires no exception and a status of 200, 204 or 304; for example, a 404, or a
      // 200 with an exception, logs a warning and ends the run.
      boolean failed = responseCode != 200 && responseCode != 204 && responseCode != 304 || requestError != null;
      if (failed) {
        DataCollectionSettings.ensureLogger(logger);
        logger.warnLog.logWarning(responseCode, requestError, "Network Request for Deferred Deep Link failed. response, exception");
        break;
      }

      CellAction normalizer = dataSettings.gate;
      DataCollectionSettings.ensureNonNull(normalizer);
      // The gate's enabled flag is set as soon as the request succeeds, before the body is
      // examined, so even an empty response sets it.
      normalizer.enabled.set(true);
      byte[] responseBody = (byte[]) listener;
      if (responseBody == null || responseBody.length == 0) {
        DataCollectionSettings.ensureLogger(logger);
        logger.debugLog.log("Deferred Deep Link response empty.");
        break;
      }

      // The response bytes are decoded with the platform default charset.
      String body = new String(responseBody);
      try {
        boolean increment;
        String deeplink;
        String gclid;
        String gbraid;
        String gadSource;
        double safWindow;
        Bundle params;
        JSONObject json = new JSONObject(body);
        // A missing or empty deeplink field ends processing with a debug log, before any other
        // field is read.
        deeplink = json.optString("deeplink", "");
        if (TextUtils.isEmpty(deeplink)) {
          DataCollectionSettings.ensureLogger(logger);
          logger.debugLog.log("Deferred Deep Link is empty.");
          break;
        }
        gclid = json.optString("gclid", "");
        gbraid = json.optString("gbraid", "");
        gadSource = json.optString("gad_source", "");
        // A missing timestamp reads as 0.0; the value is later passed to shouldOpen along with the
        // link.
        safWindow = json.optDouble("timestamp", 0.0);
        params = new Bundle();
        T3_2.a();
        ConsentParams consentFlag = ConsentDefaults.DEFAULT_PARAMS;
        // The consent result only changes what goes into params and which warning is logged. With
        // consent, gbraid and gad_source are added when non-empty. In both branches the link must
        // pass isValidDeepLink, or the run stops.
        increment = consentChecker.isConsentGranted(null, consentFlag);
        SiteGroup siteGroup = dataSettings.siteGroup;
        if (increment) {
          DataCollectionSettings.ensureNonNull(siteGroup);
          if (!siteGroup.isValidDeepLink(deeplink)) {
            DataCollectionSettings.ensureLogger(logger);
            logger.warnLog.logWarningWithArgs("Deferred Deep Link validation failed. gclid, gbraid, deep link", gclid, gbraid, deeplink);
            break;
          } else {
            if (!TextUtils.isEmpty(gbraid)) {
              params.putString("gbraid", gbraid);
            }
            if (!TextUtils.isEmpty(gadSource)) {
              params.putString("gad_source", gadSource);
            }
          }
        } else {
          DataCollectionSettings.ensureNonNull(siteGroup);
          if (!siteGroup.isValidDeepLink(deeplink)) {
            DataCollectionSettings.ensureLogger(logger);
            logger.warnLog.logWarning(gclid, deeplink, "Deferred Deep Link validation failed. gclid, deep link");
            break;
          }
        }

        T3_2.a();
        consentChecker.isConsentGranted(null, consentFlag);
        // gclid is always added, even when empty, together with _cis set to ddp, and the bundle is
        // logged as a _cmp event with the first argument auto.
        params.putString("gclid", gclid);
        params.putString("_cis", "ddp");
        dataSettings.eventSink.logEvent("auto", "_cmp", params);
        DataCollectionSettings.ensureNonNull(siteGroup);
        // The broadcast carries no extras and is sent only when shouldOpen accepts the link and
        // timestamp; the _cmp event has already been logged either way.
        if (!TextUtils.isEmpty(deeplink) && siteGroup.shouldOpen(deeplink, safWindow)) {
          Intent deeplinkIntent = new Intent("android.google.analytics.action.DEEPLINK_ACTION");
          siteGroup.owner.context.sendBroadcast(deeplinkIntent);
        }
      } catch (JSONException parseError) {
        DataCollectionSettings.ensureLogger(logger);
        Exception error = parseError;
        logger.errorLog.log(error, "Failed to parse the Deferred Deep Link response. exception");
      }
    } break;
    default:
      // In this mode target's field a is cast to DeviceActionListener, payload is the
      // AnalyticsLogger, and listener is the Intent to finish.
      androidx.emoji2.text.m wakefulIntentManager = (androidx.emoji2.text.m) target;
      DeviceActionListener actionListener = (DeviceActionListener) wakefulIntentManager.a;
      int serviceStartId = code;
      boolean lastRequest = actionListener.isLastRequest(serviceStartId);
  
      // Only the last start id writes the completion logs and finishes the intent; an earlier id
      // does nothing.
      if (lastRequest) {
        ((AnalyticsLogger)payload).infoLog.log(serviceStartId, "Local AppMeasurementService processed last upload request. StartId");
        wakefulIntentManager.d().infoLog.log("Completed wakeful intent.");
        actionListener.finishIntent((Intent)listener);
      }
      break;
    }
  }
}
