package veldenia.ambi.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.List;

import app.bluetooth.gatt.DoneCallback;
import app.cloud.network.DeleteSiteRole;
import app.cloud.network.ResponseHandler;
import app.dispatch.TaskDispatcher;
import app.log.DeviceLog;
import app.log.DialogClickListener;
import app.model.AccessControl;
import app.model.KeyRole;
import app.model.SiteGroup;
import app.model.UserAccount;
import app.ui.dialog.ShapedDialogBuilder;
import model.Network2;
import veldenia.ambi.R;
import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

/**
 * The users who have access to a site, or to a network when no site is set, with their roles.
 * A tap opens the role page of that user, a long press offers the removal of the access, and the
 * add button asks for the email of a user to invite. MorePage sets site, network and siteParent,
 * then calls loadAcl; the page is shown once the list has arrived (resultHandler).
 */
public class SitePrivilegesPage extends BaseScreenFragment implements View.OnLongClickListener {
    public Domain domain;
    public SiteGroup site;
    public Network2 network;
    // the site the listed site or network belongs to, shown above the list
    public SiteGroup siteParent;
    // told whether the first load succeeded; MorePage shows the page on success
    public DoneCallback resultHandler;
    // the access entries of the users, as AccessControl with the UserAccount in extras
    public List users = new ArrayList();
    // the row that was long pressed, highlighted while its popup is open
    public View selectedView;
    public AccessControl selectedAcl;

    /**
     * Requests the access list of the site, or of the network without a site. The reply reaches
     * PageTask3 kind 0 on the UI thread: a null email reports to resultHandler, an empty one
     * refreshes the list, any other opens the role page of the user with that email.
     */
    public final void loadAcl(Casa casa, String email) {
        domain = casa.domain;
        CloudConnector connector = domain.cloudConnector;
        TaskDispatcher callback = new TaskDispatcher(this, casa, email, 13);
        ResponseHandler handler = new ResponseHandler(connector, callback, 1);
        // The list is read from the same "user" collection that DeleteSiteRole removes entries
        // from ("site/<id>/user/<email>", "network/<id>/user/<uuid>"); ResponseHandler mode 1
        // parses it.
        if (site != null && site.siteId != null && domain.user != null) {
            connector.request("site/" + site.siteId + "/user", "loadAcl site " + site.siteId + ": ", null, true, "GET", null, 3, handler);
        } else if (site == null && network != null && network.id != null) {
            connector.request("network/" + network.id + "/user", "loadAcl network " + network.id + ": ", network.session, true, "GET", null, 3, handler);
        } else {
            callback.onResult(1, null);
        }
    }

    /**
     * With no user besides the owner yet, asks straight away for the email of one to add.
     */
    public final void showEmptyState(Casa casa) {
        showAddUserDialog(casa, R.string.site_privileges_empty);
    }

    public final void showAddUserDialog(Casa casa, int messageRes) {
        View editView = casa.getLayoutInflater().inflate(R.layout.dialog_email_pages_mz, (ViewGroup) null);
        TextInputEditText text = (TextInputEditText) editView.findViewById(R.id.privilegesEmailText);
        // DialogClickListener kind 19 sends the role request for the email and reloads the list.
        DialogClickListener clickListener = new DialogClickListener(this, text, 19);
        ShapedDialogBuilder builder = UiUtils.buildDialog(casa, R.string.site_privileges_add_user, null, messageRes, null, 2131820677, clickListener, 2131820638, null);
        builder.setView(editView);
        UiUtils.showFragment(casa, "addUser", builder, true);
    }

    /**
     * Opens the page that shows and changes the role of one user.
     */
    public final void openRolePage(AccessControl access) {
        Casa casa = (Casa) requireActivity();
        UserListPage page = (UserListPage) UI.openPage(casa, "UserRolePage", UserListPage.class, true, true, parentScreen, null, null);
        page.unit = site;
        page.user = site == null ? network : null;
        page.cloudConnector = casa.cloudConnector;
        page.userEntry = access;
    }

    /**
     * Rebuilds the rows from users.
     */
    public final void showUsers() {
        View root = getView();
        if (root == null) return;
        Casa casa = (Casa) requireActivity();
        TextView header = root.findViewById(R.id.privilegesHeader);
        SiteGroup owner = siteParent != null ? siteParent : site;
        if (owner != null) {
            header.setText(owner.siteName);
        } else {
            header.setText(network != null ? network.name : null);
        }
        ViewGroup list = root.findViewById(R.id.privilegesList);
        list.removeAllViews();
        for (Object item : users) {
            AccessControl access = (AccessControl) item;
            View row = casa.getLayoutInflater().inflate(R.layout.row_user_pages_mz, list, false);
            ((TextView) row.findViewById(R.id.privilegesUserName)).setText(access.accessName);
            String email = access.extras instanceof UserAccount ? ((UserAccount) access.extras).email : null;
            ((TextView) row.findViewById(R.id.privilegesUserEmail)).setText(email);
            ((TextView) row.findViewById(R.id.privilegesUserRole)).setText(KeyRole.label(casa, access.role));
            row.setTag(access);
            row.setOnClickListener(this);
            row.setOnLongClickListener(this);
            list.addView(row);
        }
        root.findViewById(R.id.privilegesEmpty).setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public final View createChildView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        DeviceLog.debug(this + " onCreateView");
        return inflater.inflate(R.layout.page_site_privileges_pages_mz, container, false);
    }

    @Override
    public final void onPrepareStart() {
        showUsers();
    }

    @Override
    public final void setupToolbarButtons() {
        super.setupToolbarButtons();
        PageActionBar actionBar = obtainToolbarController();
        if (actionBar != null) {
            actionBar.setTitleRes(R.string.site_privileges_title);
            actionBar.showTrailingImage("add", UiUtils.getDrawable(((Casa) requireActivity()).getResources(), 2131230993), this, Boolean.TRUE);
        }
    }

    @Override
    public final void onClick(View view) {
        Casa casa = (Casa) requireActivity();
        if (view.getTag() == "back") {
            casa.getSupportFragmentManager().popBackStack();
        } else if (view.getTag() == "add") {
            showAddUserDialog(casa, -1);
        } else if (view.getTag() instanceof AccessControl) {
            openRolePage((AccessControl) view.getTag());
        } else if (view.getId() == R.string.site_privileges_remove && selectedAcl != null) {
            AccessControl access = selectedAcl;
            String userId = access.extras instanceof UserAccount ? ((UserAccount) access.extras).uuid : null;
            CloudConnector connector = casa.cloudConnector;
            // The target names the site or network, the uuid the user whose access goes.
            AccessControl target = site != null
                    ? new AccessControl(site.siteId, site.siteName, access.role)
                    : new AccessControl(network != null ? network.id : null, network != null ? network.name : null, access.role);
            PageDismissListener callback = new PageDismissListener(this);
            if (userId != null && target.accessId != null && (site == null || connector.domain.user != null)) {
                connector.executeWhenConnected(new DeleteSiteRole(connector, site == null ? network : null, target, userId, callback));
            } else {
                callback.onResult(1, null);
            }
        }
    }

    @Override
    public final boolean onLongClick(View view) {
        if (!(view.getTag() instanceof AccessControl)) return false;
        Casa casa = (Casa) requireActivity();
        selectedAcl = (AccessControl) view.getTag();
        selectedView = view;
        view.setSelected(true);
        AnchoredPopupFragment popup = AnchoredPopupFragment.create(casa, null);
        popup.addOption(casa, R.string.site_privileges_remove, this);
        popup.showAnchored(casa, "Acl", view, new PageDismissListener(this));
        return true;
    }

    @Override
    public final String toString() {
        return super.toString() + "{site=" + site + ", network=" + network + "} ";
    }
}
