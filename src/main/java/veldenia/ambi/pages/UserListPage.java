/*
 * Page that shows one user's access entry and lets the user's role be changed. onPrepareStart
 * builds a row with the name and email, wires the three role name views to onClick, tints the row
 * views and checks the icon for the current role. onClick maps the tapped name view to a role
 * ordinal and, when it differs from the current role, sends a ModifySiteRole request through the
 * cloud connector once it is connected. The result goes to a CallbackAdapter2 with code 2.
 */
package veldenia.ambi.pages;



import model.Network2;
import app.model.SiteGroup;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.cloud.network.ModifySiteRole;
import app.log.DeviceLog;
import app.model.AccessControl;
import app.model.KeyRole;
import app.model.UserAccount;

import veldenia.ambi.R;
import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

public class UserListPage extends BaseScreenFragment {
    /**
     * Only checked for null in onPrepareStart; the role request uses user instead.
     */
    public SiteGroup unit;
    /**
     * Passed to ModifySiteRole as the network whose role changes.
     */
    public Network2 user;
    public CloudConnector cloudConnector;
    /**
     * Must be set before start; its extras must be a UserAccount, whose email identifies the user
     * in the request.
     */
    public AccessControl userEntry;

    /**
     * The three id arrays are parallel and ordered member, admin, owner. Position i corresponds to
     * role ordinal i + 1 (user, manager, admin).
     */
    public final int[] nameViewIds;
    public final int[] iconViewIds;
    public final int[] rowViewIds;
    public ImageView[] roleIcons;

    public UserListPage() { super();
        nameViewIds = new int[] { R.id.memberNameText, R.id.adminNameText, R.id.ownerNameText };
        iconViewIds = new int[] { R.id.memberStatusIcon, R.id.adminStatusIcon, R.id.ownerStatusIcon };
        // Unlike the other two arrays this one runs owner, admin, member; it is only used to tint
        // all rows at once, so its order has no effect.
        rowViewIds = new int[] { R.id.ownerNameRow, R.id.adminNameRow, R.id.memberNameRow }; 
    };
    
    @Override
    public final void onPrepareStart() {
        if (getView() != null) {
            // Nothing is built unless userEntry is set and at least one of unit or user is.
            if (userEntry != null && (unit != null || user != null)) {

                ViewGroup usernamecontainer = (ViewGroup)getView().findViewById(R.id.userNameContainer);
                // Cleared first so a repeated start does not stack a second user row.
                usernamecontainer.removeAllViews();
                AccessControl entry = userEntry;
                // Inflating without a parent drops the layout params of the row's root view.
                View view = (ViewGroup)((Casa)requireActivity()).getLayoutInflater().inflate(2131492952, null);
                ViewGroup row = (ViewGroup)view.findViewById(2131296663);
                ImageView icon = (ImageView)row.getChildAt(0);
                icon.setImageResource(2131230992);
                ((Casa)requireActivity()).ui.updateViewTint(icon, true, false);
                ((TextView)view.findViewById(2131296666)).setText(entry.accessName);
                ((TextView)view.findViewById(2131296665)).setText(((UserAccount)entry.extras).email);
                // hide the view that follows this text in the row
                row.getChildAt(row.indexOfChild((TextView)view.findViewById(2131296664)) + 1).setVisibility(View.GONE);
                // The tag and listener send taps to onClick, where only the back tag and the role
                // name ids have an effect.
                view.setTag(entry);
                view.setOnClickListener(this);
                DeviceLog.info("user view: "+view);
                usernamecontainer.addView(view);

                for (int id : nameViewIds) {
                    getView().findViewById(id).setOnClickListener(this);
                }

                View[] arrow = new View[rowViewIds.length];
                int index = 0;
                for (int rowid : rowViewIds) {
                    arrow[index++] = getView().findViewById(rowid);
                }
                ((Casa)requireActivity()).ui.applyTintToAll(arrow, true, false);

                // Rebuilt on every start from the current view.
                roleIcons = new ImageView[iconViewIds.length];
                for (int i=0; i<iconViewIds.length; i++) {
                    int iconid = iconViewIds[i];
                    roleIcons[i] = (ImageView)getView().findViewById(iconid);
                }
                // role ordinals start at 1 for the first row
                for (int i=0; i<(roleIcons!=null?roleIcons.length:0); i++) {
                    // A role ordinal of 2 checks roleIcons[1], the admin icon, and unchecks the
                    // other two; an ordinal of 0 or above 3 leaves all three unchecked.
                    if ((i+1) == userEntry.role.ordinal()) {
                        final Drawable drawable = UiUtils.loadIcon(R.drawable.ic_status_check, 
                            (Casa)requireActivity());
                        // Only the checked icon gets the accent tint.
                        drawable.setColorFilter(UiUtils.accentTint);
                        roleIcons[i].setImageDrawable(drawable);
                    }
                    else {
                        final Drawable drawable = UiUtils.getDrawable( ((Casa)requireActivity()).getResources(), R.drawable.ic_status_uncheck);
                        roleIcons[i].setImageDrawable(drawable);
                    }
                }
            }
        }
    }
    
    @Override
    public final View createChildView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstance) {
        DeviceLog.debug(this+" onCreateView");        
        // The inflated layout is wrapped in a ScrollView with fillViewport, so content shorter
        // than the screen still stretches to full height.
        ScrollView scrollview = new ScrollView((Casa)requireActivity());
        scrollview.setBackgroundColor(((Casa)requireActivity()).getResources().getColor(R.color.pureBackgroundColor, null));
        View casaactivity = inflater.inflate(R.layout.user_detail_fragment, viewGroup, false);
        scrollview.addView(casaactivity);
        scrollview.setFillViewport(true);
        return scrollview;
    }

    @Override
    public final void setupToolbarButtons()
    {
        super.setupToolbarButtons();
        final PageActionBar actionBar = obtainToolbarController();
        if (actionBar!=null)
            actionBar.setTitleRes(R.string.settings_users);
    }

    @Override
    public final void onClick(View view) {
        DeviceLog.info(this+" onClick "+view);
        // Compared by identity, like the back check on other pages.
        if (view.getTag() == "back") {
            ((Casa)requireActivity()).getSupportFragmentManager().popBackStack();
			return;   
        }
        int id = view.getId();
        // Counts in step with nameViewIds: the member view maps to 1, admin to 2 and owner to 3.
        // Tapping the current role sends nothing.
        int index = 1;
        for (int aid : nameViewIds) {
            if (aid == id) {
                if (index != userEntry.role.ordinal()) {
                    final AccessControl accessEntry = userEntry;
                    final UserAccount user = (UserAccount)accessEntry.extras;
                    final CloudConnector cloudhelper = this.cloudConnector;
                    // With no cloud connector, the tap is ignored.
                    if (cloudhelper != null) {
                        final Network2 unit = this.user;
                        final String email = user.email;
                        final KeyRole role = KeyRole.fromOrdinal(index);
                        final UserListPage page = this;
                        final CallbackAdapter2 callback = new CallbackAdapter2(2, page);
                        // Without an email, or with neither a signed-in user nor a network, the
                        // callback gets 1 at once and no request is made.
                        if (cloudhelper.domain.user == null && unit == null || email == null) {
                            callback.deliver(1, null);
                        } else {
                            final ModifySiteRole task = new ModifySiteRole(cloudhelper, unit, accessEntry, 
                            role, email, callback);                        
                            // The request waits until the connector is connected, and its result
                            // arrives through the code-2 callback.
                            cloudhelper.executeWhenConnected(task);
                        }
                    }
                }
                // Stops at the first id that matches.
                break;
            } else {
                index++;
            }
        }
    }
}
