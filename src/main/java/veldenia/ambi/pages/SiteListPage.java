/*
 * Lists the user's sites. createChildView inflates an empty-state layout or a list layout,
 * depending on whether the domain has sites. onPrepareStart fills whichever layout exists and
 * calls reattach when the sites no longer match it. onClick handles back, refresh, adding a site
 * (only when signed in) and opening a site, which is fetched from the cloud when a site id and a
 * user exist. The toolbar's add and refresh buttons appear only with a signed-in user.
 */
package veldenia.ambi.pages;


import app.model.SiteGroup;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.actions.TaggedDispatcher;
import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;
import app.ui2.HostActivity;
import app.model.UserAccount;
import app.log.DeviceLog;
import app.log.DisplayUtils;
import text.StringFormat;

import java.util.ArrayList;

public class SiteListPage extends BaseScreenFragment implements Refreshable {

   @Override
   public final void onPrepareStart() {
      View root = this.getView();
      if(root == null) {
         // No view yet means there is nothing to fill.
         return;
      }
      ArrayList sites = ((Casa) this.requireActivity()).domain.getSites();
      if(sites.isEmpty()) {
         ImageView emptyIcon = (ImageView)root.findViewById(2131296642);
         // If the sites went from some to none since view creation, the empty views are missing.
         if(emptyIcon == null) {
            this.reattach();
            return;
         }
         UiUtils.tintIcon((Casa) this.requireActivity(), emptyIcon);
         emptyIcon.setImageResource(2131230859);
         Button button = (Button)root.findViewById(2131296641);
         HostActivity activity = (Casa) this.requireActivity();
         int colorRes;
         if(DisplayUtils.isDarkStyle()) {
            colorRes = 2131099812;
         } else {
            colorRes = 2131099811;
         }

         button.setTextColor(activity.getResources().getColor(colorRes, null));
         button.setText(2131822242);
         button.setOnClickListener(this);
         ((TextView)root.findViewById(2131296643)).setText(2131822243);
      } else {
         // A missing list container means the view was built with the empty layout while sites now
         // exist, so it is rebuilt.
         ViewGroup list = (LinearLayout)root.findViewById(2131297500);
         if(list == null) {
            this.reattach();
            return;
         }

         // Clearing first keeps repeated calls from duplicating rows.
         list.removeAllViews();
         for(SiteGroup site : (ArrayList<SiteGroup>) sites) {
            View row = ((Casa) this.requireActivity()).getLayoutInflater().inflate(2131493049, null);
            // 8 is View.GONE, so this part of each row takes no space.
            row.findViewById(2131297174).setVisibility(8);
            ImageView icon = (ImageView)row.findViewById(2131297177);
            icon.setImageResource(2131231103);
            ((Casa) this.requireActivity()).ui.updateViewTint(icon, true, false);
            ((TextView)row.findViewById(2131297178)).setText(site.siteName);
            int count = site.networks.size();
            String subtitle;
            // Zero and one network get fixed strings and larger counts a plural string with the
            // count; for example 3 networks gives the plural form with 3.
            if(count == 0) {
               subtitle = UiUtils.getString((Casa) this.requireActivity(), 2131822239);
            } else if(count == 1) {
               subtitle = UiUtils.getString((Casa) this.requireActivity(), 2131822240);
            } else {
               subtitle = UiUtils.getPlural((Casa) this.requireActivity(), 2131822241, Integer.valueOf(count));
            }

            ((TextView)row.findViewById(2131297176)).setText(subtitle);
            // The SiteGroup tag is how onClick recognises a row.
            row.setTag(site);
            row.setOnClickListener(this);
            list.addView(row);
         }
      }
   }

   @Override
   public final View createChildView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
      DeviceLog.info(this + " onCreateView");
      ScrollView view = new ScrollView((Casa) this.requireActivity());
      HostActivity activity = (Casa) this.requireActivity();
      byte[] table = UiUtils.byteTable;
      view.setBackgroundColor(activity.getResources().getColor(2131099826, null));
      int layout;
      // This choice must agree with the one in onPrepareStart; if the sites change, reattach
      // rebuilds the view.
      if(((Casa)this.requireActivity()).domain.getSites().isEmpty()) {
         layout = 2131492949;
      } else {
         layout = 2131493093;
      }

      view.addView(inflater.inflate(layout, group, false));
      // Fill-viewport stretches the content to the scroll view's height even when it is shorter.
      view.setFillViewport(true);
      return view;
   }

   @Override
   public final void setupToolbarButtons() {
      super.setupToolbarButtons();
      PageActionBar toolbar = this.obtainToolbarController();
      if(toolbar != null) {
         toolbar.setTitleRes(2131822244);
         // Add and refresh are offered only to a signed-in user.
         if(((Casa)this.requireActivity()).domain.user != null) {
            Drawable drawable = UiUtils.getDrawable(((Casa)this.requireActivity()).getResources(), 2131230993);
            Boolean visible = Boolean.TRUE;
            toolbar.showTrailingImage("add", drawable, this, visible);
            toolbar.showTrailingPair("", "refresh", UiUtils.getDrawable(((Casa)this.requireActivity()).getResources(), 2131231113), this, visible);
         }
      }
   }

   @Override
   public final void onClick(View view) {
      DeviceLog.info(this + " onClick " + view);
      if(view.getTag() == "back") {
         HostActivity activity = (Casa) this.requireActivity();
         byte[] table = UiUtils.byteTable;
         activity.getSupportFragmentManager().popBackStack();
         return;
      }
      // The "add" tag and the empty-state button, whose listener is set in onPrepareStart, both
      // skip this block and reach the add path below.
      if(view.getTag() != "add" && view.getId() != 2131296641) {
         if(view.getTag() == "refresh") {
            DeviceLog.info(this + " refresh");
         // Without a user, refresh only logs.
         if(((Casa)this.requireActivity()).domain.user != null) {
               ((Casa)this.requireActivity()).cloudConnector.getUser(((Casa)this.requireActivity()).domain.user, new CallbackAdapter2(20, this));
            }
            return;
         }
         Object tag = view.getTag();
         if(tag instanceof SiteGroup) {
            SiteGroup site = (SiteGroup)tag;
            DeviceLog.info(this + " open site " + site);
            CloudConnector connector = ((Casa) this.requireActivity()).cloudConnector;
            String siteId = site.siteId;
            TaggedDispatcher dispatcher = new TaggedDispatcher(this, 29, site);
            // Without a site id or a signed-in user, no request is made and the dispatcher gets
            // result 1 with a null payload.
            if(siteId != null) {
               if(connector.domain.user != null) {
                  // For example the id "abc" gives the GET path "site/abc".
                  String path = "site/".concat(siteId);
                  connector.request(path, StringFormat.concat("getSite ", path, ": "), null, true, "GET", null, 2, dispatcher);
                  return;
               }
            }
            dispatcher.onResult(1, null);
         }
         return;
      }
      DeviceLog.info(this + " add new site");
      // Without a user, a login alert is shown instead of the edit page.
      if(((Casa)this.requireActivity()).domain.user == null) {
         UiUtils.showAlert((Casa) this.requireActivity(), "SiteListLoginAlert", -1, 2131822386, 2131820674, new DialogActionListener(12, this), 2131820638, null);
         return;
      }
      // Opens the edit page in create mode with no site and all fields reset, so no state from an
      // earlier edit carries over.
      SiteEditFragment page = (SiteEditFragment)UI.openPage((Casa) this.requireActivity(), "SitePage", SiteEditFragment.class, true, true, this.parentScreen, null, null);
      UserAccount user = ((Casa) this.requireActivity()).domain.user;
      page.view = null;
      page.nameField = null;
      page.descriptionField = null;
      page.changed = false;
      page.user = user;
      page.site = null;
      page.creating = true;
   }

   @Override
   public final void refresh2() {
      GridHelpDialog dialog = GridHelpDialog.create((Casa) this.requireActivity(), this.parentScreen);
      LightingColorFilter filter = UiUtils.iconColorFilter;
      // Only the add and site icons are explained here.
      dialog.addIconRow(2131230993, 2131821399, filter);
      dialog.addIconRow(2131231103, 2131821398, filter);
      dialog.show(((Casa)this.requireActivity()).getSupportFragmentManager(), "SiteListPageHelp");
   }
}
