/*
 * Handles the results of five user-account requests made from a UserEditPage, with index choosing
 * the branch: 0 to 3 have their own handling, and any other value takes the default. In every
 * branch, status 8 is the only value handled apart from the rest.
 */
package veldenia.ambi.pages;

import app.cloud.network.ResultCallback;
import app.model.UserAccount;
import veldenia.ambi.ui.Casa;

public final class ResultHandler implements ResultCallback {
    public final int index;
    public final UserEditPage owner;

    public ResultHandler(UserEditPage owner, int i){
        this.index = i;
        this.owner = owner;
    }

    @Override
    public final void onResult(int status, Object result) {
        switch(this.index) {
            case 0: {
                UserEditPage page = this.owner;
                // Cases 0 and 1 rebind the domain's current user and reattach whatever the status;
                // only a status other than 8 raises an alert, and case 0 uses its own message for
                // status 2.
                page.bindUser(((Casa) page.requireActivity()).domain.user, false);
                page.reattach();
                if (status != 8) {
                    page.showErrorAlert(status == 2 ? 2131822376 : 2131822375);
                }
                break;
            }
            case 1: {
                UserEditPage page = this.owner;
                page.bindUser(((Casa) page.requireActivity()).domain.user, false);
                page.reattach();
                if (status != 8) {
                    page.showErrorAlert(2131822389);
                }
                break;
            }
            case 2: {
                UserEditPage page = this.owner;
                int messageRes;
                // Case 2 always shows an alert; the status only picks which message.
                if (status == 8) {
                    messageRes = 2131822393;
                } else {
                    messageRes = 2131822392;
                }

                page.showErrorAlert(messageRes);
                break;
            }
            case 3: {
                UserEditPage page = this.owner;
                // The page is rebound only when the status is 8 and the result is a UserAccount;
                // any other outcome shows the alert and leaves the page bound as it was.
                if (status == 8 && result instanceof UserAccount) {
                    page.bindUser((UserAccount) result, false);
                    page.reattach();
                    return;
                }

                page.showErrorAlert(2131822385);
                break;
            }
            default: {
                UserEditPage page = this.owner;
                int messageRes;
                if (status == 8) {
                    // On status 8 both the page and the domain drop the user. The page is
                    // reattached after the alert in either case.
                    page.bindUser(null, false);
                    ((Casa) page.requireActivity()).domain.setUser(null);
                    messageRes = 2131822379;
                } else {
                    messageRes = 2131822378;
                }

                page.showErrorAlert(messageRes);
                page.reattach();
                break;
            }
        }

    }
}
