/*
 * Serves a network history page as both a view binder and a result callback, and the kind value
 * picks the behaviour. As a binder, kind 0 opens a dialog with a text field for creating a backup,
 * and other kinds open a popup with restore and open actions for the bound history item. As a
 * callback, kind 1 passes a fetched network to the page on the UI thread. Kind 2 refreshes the
 * history and reports the outcome of a request with a message. Other kinds turn a JSON array of
 * history entries into the page's backup and snapshot lists. Each parsed item gets a handler of
 * kind 4, so binding an item leads back to the popup branch.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import app.recyclerview.ViewBinder;
import app.cloud.network.ResultCallback;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.main.network.items.NetworkHistoryItem;
import veldenia.ambi.util.UiUtils;
import sorting.CommandComparator;
import app.ui.dialog.ShapedDialogBuilder;
import history.HistoryType;
import app.log.DialogClickListener;
import app.dispatch2.ActionTask;

import com.google.android.material.textfield.TextInputEditText;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NetworkHistoryHandler implements ViewBinder, ResultCallback {
    public final int kind;
    public final NetworkHistoryPage page;

    public NetworkHistoryHandler(NetworkHistoryPage turboButton, int i) {
        this.kind = i;
        this.page = turboButton;
    }

    @Override
    public void bindView(View view, Object obj) {
        NetworkHistoryPage page = this.page;
        // obj is cast before kind is checked, so even kind 0 must receive a NetworkHistoryItem or
        // null, or the cast throws.
        NetworkHistoryItem mTicketMember = (NetworkHistoryItem) obj;
        switch (this.kind) {
            case 0:
                View inflate_layout = LayoutInflater.from(page.requireContext()).inflate(2131492937, null);
                // The confirm button reads the inflated text field through a DialogClickListener
                // of kind 10 on the page. The other button uses a DialogButtonListener2 of kind 2.
                ShapedDialogBuilder builder = UiUtils.createDialog((Casa) page.requireActivity(), 2131821746, null, 2131821747, null, 2131820677, new DialogClickListener(page, (TextInputEditText) inflate_layout.findViewById(2131296627), 10), 2131820638, new DialogButtonListener2(2));
                builder.setView(inflate_layout);
                UiUtils.showDialog((Casa) page.requireActivity(), "createBackup", builder, true);
                break;
            default:
                // The popup title joins the item's title and subtitle, so title A and subtitle B
                // give "A: B".
                AnchoredPopupFragment popup = AnchoredPopupFragment.create((Casa) page.requireActivity(), mTicketMember.title + ": " + mTicketMember.subtitle);
                // The first option restores from this entry and the second fetches the network it
                // holds. Both go through HistoryItemClickListener, and the popup is anchored to
                // the bound view.
                popup.addOption((Casa) page.requireActivity(), 2131821758, new HistoryItemClickListener(page, mTicketMember, 0));
                popup.addOption((Casa) page.requireActivity(), 2131821759, new HistoryItemClickListener(page, mTicketMember, 1));
                popup.showAnchored((Casa) page.requireActivity(), "SelectNetworkAction", view, null);
                break;
        }
    }

    @Override
    public void onResult(int i, Object obj) {
        final NetworkHistoryPage page = this.page;
        switch (this.kind) {
            case 1:
                page.getClass();
                final Network2 mDisplay = (Network2) obj;
                ((Casa) page.requireActivity()).runOnUiThread(new ActionTask(page, 21, mDisplay));
                break;
            case 2:
                // The history is refreshed whatever the code is. Code 8 also synchronizes the
                // page's network, and the two codes get different messages, each posted on the UI
                // thread.
                page.refreshHistory();
                if (i == 8) {
                    // The cloud's copy was replaced: the open network takes it over.
                    page.network.synchronize(null);
                    final String message = page.getString(2131821757);
                    ((Casa) page.requireActivity()).runOnUiThread(new ActionTask(page, 20, message));
                    break;
                } else {
                    final String message2 = page.getString(2131821756);
                    ((Casa) page.requireActivity()).runOnUiThread(new ActionTask(page, 20, message2));
                    break;
                }
            default:
                page.getClass();
                if (i == 8) {
                    // Both lists are created up front, so the page always gets two lists, possibly
                    // empty, even when no entry matches.
                    final EnumMap enumMap = new EnumMap(HistoryType.class);
                    enumMap.put(HistoryType.BACKUP, new ArrayList());
                    enumMap.put(HistoryType.SNAPSHOT, new ArrayList());
                    JSONArray jSONArray = (JSONArray) obj;
                    // Dates use the app's chosen language when one is set, and the device default
                    // locale otherwise.
                    final Locale currency = ((Casa) page.requireActivity()).domain == null ? Locale.getDefault() : TextUtils.isEmpty(((Casa) page.requireActivity()).domain.preferredUiLanguage) ? Locale.getDefault() : new Locale(((Casa) page.requireActivity()).domain.preferredUiLanguage);
                    // One kind-4 handler is shared by every parsed item and binds the item's
                    // action popup.
                    final NetworkHistoryHandler mWebSettings = new NetworkHistoryHandler(page, 4);
                    final List list = (List) enumMap.get(HistoryType.BACKUP);
                    final List list2 = (List) enumMap.get(HistoryType.SNAPSHOT);
                    for (int length = jSONArray.length(), index = 0; index < length; index++) {
                        // Array elements that are not JSON objects are skipped.
                        JSONObject jSONObjectOptJSONObject = jSONArray.optJSONObject(index);
                        if (jSONObjectOptJSONObject != null) {
                            final int iOptInt = jSONObjectOptJSONObject.optInt("id", -1);
                            final int iOptInt2 = jSONObjectOptJSONObject.optInt("type", -1);
                            // The type code indexes HistoryType.BY_CODE. A missing or out-of-range
                            // type gives null, and that item is dropped below.
                            final HistoryType calling = iOptInt2 >= 0 && iOptInt2 < HistoryType.BY_CODE.length ? HistoryType.BY_CODE[iOptInt2] : null;
                            long jPreToken = 0;
                            String strOptString = jSONObjectOptJSONObject.optString("time", "");
                            if (!TextUtils.isEmpty(strOptString)) {
                                // time is fourteen digits, from year down to second, read as UTC.
                                // A malformed value throws a parse exception and stops the whole
                                // loop. With no time the value stays 0, which is still formatted
                                // below.
                                jPreToken = LocalDateTime.parse(strOptString, DateTimeFormatter.ofPattern("yyyyMMddHHmmss")).atZone(ZoneId.of("UTC")).toInstant().toEpochMilli();
                            }
                            // The text shows the instant in the device time zone, in the short
                            // localized style of the chosen locale. The raw milliseconds are
                            // stored on the item as well.
                            final String strFormat = Instant.ofEpochMilli(jPreToken).atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT).withLocale(currency));
                            String deviceName = jSONObjectOptJSONObject.optString("deviceName", "");
                            // Device names that need cleanup are passed through UiUtils.cleanUp
                            // with "?" as its replacement argument.
                            if (UiUtils.needsCleanup(deviceName)) {
                                deviceName = UiUtils.cleanUp(deviceName, "?");
                            }
                            final NetworkHistoryItem currencyHistoryItem = new NetworkHistoryItem(iOptInt, calling, strFormat, deviceName, jSONObjectOptJSONObject.optString("description", ""), jPreToken, mWebSettings);
                            if (calling != null) {
                                // Ordinal 1 goes to the backup list and ordinal 0 to the snapshot
                                // list. Items with any other ordinal are built but not kept.
                                int iOrdinal = calling.ordinal();
                                if (iOrdinal != 0) {
                                    if (iOrdinal == 1) {
                                        list.add(currencyHistoryItem);
                                    }
                                } else {
                                    list2.add(currencyHistoryItem);
                                }
                            }
                        }
                    }
                    // Each list is sorted with CommandComparator(0) before both go to the page,
                    // backups first.
                    Collections.sort(list, new CommandComparator(0));
                    Collections.sort(list2, new CommandComparator(0));
                    page.setHistoryItems((Collection) enumMap.get(HistoryType.BACKUP), (Collection) enumMap.get(HistoryType.SNAPSHOT));
                } else {
                    // Any code other than 8 gives the page two empty lists.
                    page.setHistoryItems(Collections.emptyList(), Collections.emptyList());
                }
                break;
        }
    }
}
