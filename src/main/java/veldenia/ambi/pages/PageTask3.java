/*
 * Runnable that carries a target, a result code and three arguments, and the kind value picks one
 * of two handlers. Kind 0 finishes loading users for a site privileges page. On success it stores
 * the list and then redraws it, reports to resultHandler, or opens the role page of the user with
 * a matching email. On failure it pops the back stack or reports false. Any other kind applies a
 * fixture id and a faceplate key to a unit, then passes the unit to the NFC reader's deliver with
 * the given callback.
 */
package veldenia.ambi.pages;

import veldenia.ambi.ui.Casa;

import faceplate.FaceplateKey;
import app.bluetooth.gatt.DoneCallback;
import app.log.Callback;
import app.log.ValueItem;
import app.model.AccessControl;
import app.model.BitmapJsonExportable;
import app.model.Unit;
import app.model.UserAccount;
import nfc.reader.NfcVReader;

import java.util.Iterator;
import java.util.List;

public final class PageTask3 implements Runnable {
    public final int code;
    public final int kind;
    public final Object target;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;

    public PageTask3(Object target, int code, Object arg1, Object arg2, Object arg3, int kind) {
        this.kind = kind;
        this.target = target;
        this.code = code;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }

    @Override
    public final void run() {
        Object arg3 = this.arg3;
        Object arg2 = this.arg2;
        int code = this.code;
        Object arg1 = this.arg1;
        Object target = this.target;
        switch (kind) {
            case 0:
                SitePrivilegesPage page = (SitePrivilegesPage) target;
                // arg2 decides what happens after loading: null, an empty string, or the email of
                // a user to open. arg3 is the activity.
                String t = (String) arg2;
                Casa halfOpenButton = (Casa) arg3;
                // Only code 8 with a List in arg1 counts as success. Any other combination falls
                // through to the failure handling below.
                if (code == 8) {
                    page.getClass();
                    if (arg1 instanceof List) {
                        page.users = (List) arg1;
                        // An empty string refreshes the rows. A null string completes resultHandler with true
                        // and shows the empty state when there are no users.
                        if (t == null || t.isEmpty()) {
                            if (t != null) {
                                page.showUsers();
                            } else {
                                DoneCallback mSyncStatus = page.resultHandler;
                                if (mSyncStatus != null) {
                                    mSyncStatus.onDone(true);
                                }
                                if (page.users.isEmpty()) {
                                    page.showEmptyState(halfOpenButton);
                                }
                            }
                        } else {
                            // Only the first access entry whose extras are a UserAccount with that
                            // email is used. The list is redrawn first if the page still has a
                            // view. If nothing matches, nothing further happens.
                            Iterator it = page.users.iterator();
                            while (it.hasNext()) {
                                AccessControl access = (AccessControl) it.next();
                                BitmapJsonExportable extras = access.extras;
                                if ((extras instanceof UserAccount) && t.equals(((UserAccount) extras).email)) {
                                    if (page.getView() != null) {
                                        page.showUsers();
                                    }
                                    page.openRolePage(access);
                                    break;
                                }
                            }
                        }
                        // Returning here keeps the success path from reaching the failure handling
                        // below.
                        return;
                    }
                }
                // On failure, any non-null t, even empty, calls v().Q(). A null t reports false to
                // resultHandler.
                if (t != null) {
                    halfOpenButton.getSupportFragmentManager().popBackStack();
                } else {
                    DoneCallback mSyncStatus2 = page.resultHandler;
                    if (mSyncStatus2 != null) {
                        mSyncStatus2.onDone(false);
                    }
                }
                break;
            default:
                NfcVReader readOnlyException = (NfcVReader) target;
                readOnlyException.getClass();
                Unit unit = (Unit) arg1;
                // code is a fixture id. The unit's mode is replaced with the fixture from the
                // reader's domain only when the id differs from the current one.
                if (code != unit.mode.fixtureId) {
                    unit.setMode(readOnlyException.domain.getFixture(code));
                }
                FaceplateKey faceplateKeyP = unit.getFaceplateKey();
                FaceplateKey faceplateKey = (FaceplateKey) arg2;
                // A key is written only when it differs from the unit's current key.
                if (faceplateKey != faceplateKeyP) {
                    // Keys with ordinals 0 to 20 store their id under enocean.faceplate.id and
                    // mark the unit changed with both flags true. Any higher ordinal writes
                    // nothing.
                    switch (faceplateKey.ordinal()) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                            unit.putSetting(faceplateKey.id, "enocean.faceplate.id");
                            unit.markChanged(true, true);
                            break;
                    }
                }
                // The unit is wrapped in a ValueItem and delivered whether or not anything
                // changed.
                readOnlyException.deliver(new ValueItem(unit), (Callback) arg3);
                break;
        }
    }
}
