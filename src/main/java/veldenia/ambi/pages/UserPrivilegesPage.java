/*
 * Lists the current user's site and network access entries in two sections, each with its own
 * empty-state text. onPrepareStart reloads the user from the domain on every call. Long-pressing
 * an entry stores it in selectedAcl and shows an anchored popup with a single option. Clicking
 * that option deletes the stored role through the cloud connector, choosing the request by whether
 * the entry's extras are a site or a network. ActionResultCallback receives the outcome.
 */
package veldenia.ambi.pages;



import model.Network2;
import app.model.SiteGroup;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.cloud.network.DeleteSiteRole;
import app.cloud.network.NetworkRoleDeleter;
import app.log.DeviceLog;
import app.model.AccessControl;
import app.model.BitmapJsonExportable;
import app.model.KeyRole;
import app.model.UserAccount;
import app.result.ActionResultCallback;

import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import java.util.ArrayList;

public class UserPrivilegesPage extends BaseScreenFragment implements Refreshable, View.OnLongClickListener {
  public UserAccount userModel;
  /**
   * Set by onLongClick and read by the delete branch of onClick; it is not cleared after use.
   */
  public AccessControl selectedAcl;

    @Override
    public final void onPrepareStart() {
        // userModel is updated from the domain even when the method returns early because the view
        // or user is missing.
        UserAccount local = userModel = ((Casa)requireActivity()).domain.user;
        if (getView() == null || local == null) return;

        TextView sitesEmpty = getView().findViewById(2131297835);
        TextView networksEmpty = getView().findViewById(2131297833);
        ViewGroup sitesList = getView().findViewById(2131297834);
        ViewGroup networksList = getView().findViewById(2131297832);
        // Copies both lists so the rows are built from a snapshot of the user's entries.
        ArrayList<AccessControl> sitesAcl = new ArrayList<>(userModel.sites);
        ArrayList<AccessControl> networksAcl = new ArrayList<>(userModel.networks);
        populateList(sitesList, sitesEmpty, sitesAcl);
        populateList(networksList, networksEmpty, networksAcl);
        ViewGroup content = (ViewGroup) ((ViewGroup) getView()).getChildAt(0);
        // The filler is added only while network entries are shown. The tag lookup stops repeated
        // calls from adding a second one.
        if (networksEmpty.getVisibility() == View.GONE && content.findViewWithTag("networksFiller") == null) {
            View filler = UiUtils.createEmptyView((Casa) requireActivity());
            filler.setTag("networksFiller");
            content.addView(filler);
        }
    }

    @Override
    public final View createChildView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        DeviceLog.debug(this + "onCreateView");
        return inflater.inflate(2131493140, container, false);
    }

    @Override
    public final void setupToolbarButtons() {
        super.setupToolbarButtons();
        PageActionBar actionBar;
        if ((actionBar = obtainToolbarController()) != null) {
            actionBar.setTitleRes(2131822394);
        }

    }

    @Override
    public final void refresh2() {
        GridHelpDialog dialog = GridHelpDialog.create((Casa)requireActivity(), parentScreen);
        LightingColorFilter tint = UiUtils.tintFilter;
        dialog.addIconRow(2131231103, 2131821426, tint);
        dialog.addIconRow(2131231060, 2131821425, tint);
        dialog.addIconRow(android.R.drawable.ic_delete, 2131821424, null);
        dialog.show(((Casa)requireActivity()).getSupportFragmentManager(), "UserPrivilegesPageHelp");
    }

  @Override
  public final void onClick(View v) {
      // Insets are re-applied on every click, before the click is dispatched.
      UiUtils.applyInsets(getView(), (Casa) requireActivity(), parentScreen);
    if (v.getTag() == "back") {
        ((Casa)requireActivity()).getSupportFragmentManager().popBackStack();
    } else if (v.getId() == 2131820652) {
      if (selectedAcl == null) return;
      Object userPrivilege = selectedAcl.extras;
      int label;
      if (userPrivilege instanceof SiteGroup) {
        label = 2131822229;
      } else {
        // Only site and network entries have a label. Any other type gets -1 and sends no request
        // below.
        label = userPrivilege instanceof Network2 ? 2131821789 : -1;
      }
      ActionResultCallback callback = new ActionResultCallback(label, this);

      CloudConnector connector;
      if (userPrivilege instanceof SiteGroup) {
        connector = ((Casa)requireActivity()).cloudConnector;
        AccessControl acl = selectedAcl;
        String userUuid = userModel.uuid;
        // Deleting a site role needs the entry, a logged-in domain user and this user's uuid. When
        // any is missing, the callback is told result 1 at once instead of sending a request.
        if (acl != null && connector.domain.user != null && userUuid != null) {
          connector.executeWhenConnected(new DeleteSiteRole(connector, null, acl, userUuid, callback));
        } else {
          callback.onResult(1, null);
        }
      } else if (userPrivilege instanceof Network2) {
        connector = ((Casa)requireActivity()).cloudConnector;
        AccessControl acl = selectedAcl;
        // Network deletion does not need the user uuid, only the entry and a logged-in domain
        // user.
        if (acl != null && connector.domain.user != null) {
          connector.executeWhenConnected(new NetworkRoleDeleter(connector, acl, callback));
        } else {
          callback.onResult(1, null);
        }
      }
    }

  }

  @Override
  public final boolean onLongClick(View v) {
    // Only rows built by populateList carry an AccessControl tag. Returning false for other views
    // leaves their long click unhandled.
    if (v.getTag() instanceof AccessControl) {
      selectedAcl = (AccessControl)v.getTag();
      AnchoredPopupFragment popup = AnchoredPopupFragment.create((Casa)requireActivity(), null);
      popup.addOption((Casa)requireActivity(), 2131820652, this);
      // The popup option is registered with this page as click listener, so choosing it reaches
      // onClick with the option's id.
      popup.showAnchored((Casa)requireActivity(), "Acl", v, new CallbackAdapter2(23, this));
      return true;
    }
    return false;
  }

  /**
   * Treats the sibling just before the list in its parent as the section header and shows or hides
   * it together with the list. The empty text gets the opposite visibility. The layout must give
   * every list such a preceding sibling.
   */
  public final void populateList(ViewGroup list, TextView empty, ArrayList<AccessControl> items) {
    boolean hasItems = !items.isEmpty();
    ViewGroup par = (ViewGroup)list.getParent();
    View topView = par.getChildAt(par.indexOfChild(list) - 1);
    topView.setVisibility(hasItems ? View.VISIBLE : View.GONE);
    list.setVisibility(hasItems ? View.VISIBLE : View.GONE);
    empty.setVisibility(hasItems ? View.GONE : View.VISIBLE);
    // Old rows are removed first, so repeated calls rebuild the section instead of appending to
    // it.
    list.removeAllViews();
    if (hasItems) {
        for (AccessControl item : items) {
            View view = ((Casa)requireActivity()).getLayoutInflater().inflate(2131493049, null);
            // A fixed child of each row is hidden, and the row is tagged with its entry so
            // onLongClick can recover it.
            view.findViewById(2131297174).setVisibility(View.GONE);
            view.setTag(item);
            view.setLongClickable(true);
            view.setOnLongClickListener(this);
            ImageView image = view.findViewById(2131297177);
            BitmapJsonExportable extras = item.extras;
            // An entry without extras sets a null bitmap, which clears the row's image.
            Bitmap icon = extras != null ? extras.getIcon() : null;
            image.setImageBitmap(icon);
            ((Casa)requireActivity()).ui.updateViewTint(image, true, false);
            TextView text = view.findViewById(2131297178);
            text.setText(item.accessName);
            TextView type = view.findViewById(2131297176);
            type.setText(KeyRole.label((Casa)requireActivity(), item.role));
            list.addView(view);
        }

    }
  }

  @Override
  public final String toString() {
    // Appends the user so the debug log written in createChildView identifies which account the
    // page shows.
    return super.toString() + "{user=" + userModel + "} ";
  }
}
