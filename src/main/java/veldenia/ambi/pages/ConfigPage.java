/*
 * Builds the configuration home screen in two stages: createChildView inflates the layout and
 * applies per-vendor splash images, titles and size scaling, and onPrepareStart then fills in
 * either the licensed panel (clickable rows, count views, vendor logos, diagnostic banner) or the
 * unlicensed panel (license toggle and HTML purchase text). Most view fields are looked up only in
 * the licensed branch of onPrepareStart, so they stay null until that branch has run. Taps on the
 * rows and the settings button reach onClick, which dispatches by view identity or id, and handle
 * opens a network stored as a view tag. onStart hides the host's action bar and onStop shows it
 * again. Nearly every method casts the hosting activity to Casa, so the fragment must be attached
 * to that activity type.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import veldenia.ambi.R;
import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;
import app.log.DeviceLog;
import app.log.DisplayUtils;

/**
 * Registers itself as the click listener of every row and of the settings button, so all taps on
 * this screen arrive in onClick below.
 */
public class ConfigPage extends BaseScreenFragment implements Refreshable, ActionHandler {

    
    /**
     * Starts true so that the first onPrepareStart fades the logo in; it is cleared there, so
     * later calls to onPrepareStart on the same instance do not replay the fade.
     */
    public boolean splashAnimationPending = true;
    
    /**
     * Assigned only in the licensed branch of onPrepareStart; onClick compares the tapped view
     * with it by identity rather than by id.
     */
    public ImageView settingsButton;
    public LinearLayout footerLayout;
    /**
     * Also used by findAnchorView to reach the page's view tree through its grandparent when
     * getView() is null.
     */
    public TextView usersCountView;
    public TextView projectsCountView;
    public TextView alertsCountView;
    public TextView scenesCountView;
    public TextView aboutCountView;
    public TextView sitesCountView;
    /**
     * Its visibility follows domain.siteEnabled, and the vendor-logo alignment in onPrepareStart
     * depends on it being visible.
     */
    public TextView flosCountView;
    /**
     * Copied from the host activity in onCreate.
     */
    public ConnectivityManager connectivityManager;
    public int deviceCount;

    /**
     * Assigned in the licensed branch of onPrepareStart; updateDiagnosticBanner dereferences it,
     * so that method must not run before the assignment.
     */
    public TextView diagnosticBanner;
    public boolean wifiConnected;
    public boolean wasWifiConnected;
    public boolean networkConnected;
    public TextView userNameView;


    /**
     * Returns early when the fragment has no view yet. Otherwise it sets the host background, runs
     * the one-time logo fade, places vendor logos, and then shows exactly one of the two panels,
     * choosing by ui.isLicensed().
     */
    @Override
    public final void onPrepareStart() {
        
        View rootView = this.getView();
        if (rootView == null) return;

        // Background
        rootView.setBackground(((Casa)this.requireActivity()).ui.background);

        // Main logo
        ImageView mainLogo = (ImageView)rootView.findViewById(R.id.configMainLogo);

        // Fades the logo from fully transparent to opaque over 3000 ms after a 200 ms delay;
        // setFillAfter keeps the final opaque state once the animation ends instead of reverting
        // the view.
        if(splashAnimationPending){
            
            Animation animation = new AlphaAnimation(0, 1);
            animation.setDuration(3000);
            animation.setStartOffset(200);
            animation.setFillAfter(true);
            
            mainLogo.startAnimation(animation);
            splashAnimationPending = false;
        }

        Casa host = (Casa)this.requireActivity();
        // The package label is passed as the fallback, so appName is still a usable name when no
        // "app_display_name" value is configured.
        String defaultAppName = host.getApplicationInfo().loadLabel(host.getPackageManager()).toString();
        String appName = UiUtils.getConfigString(host, "app_display_name", defaultAppName);

        // Moves the vendor logo to the top-end corner and replaces the main logo. Height is 20% of
        // the window height and width a fifth of that, e.g. a 2000 px window gives 400 px high and
        // 80 px wide, plus 16 dp top and right margins.
        if (((Casa)this.requireActivity()).domain.matchesVendor(app.model.Vendor.Viabizzuno)) {
            
            ImageView vendorLogo = (ImageView)rootView.findViewById(R.id.vendorLogo);
            {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)vendorLogo.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                // Removing the bottom rule matters because a view aligned to both parent top and
                // parent bottom is stretched between the two edges in a RelativeLayout.
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                
                layoutParams.height = Math.round(((Casa)this.requireActivity()).getWindowManager().getCurrentWindowMetrics().getBounds().height() * 0.2f);
                layoutParams.width = (int)(layoutParams.height / 5.0f);
                layoutParams.topMargin = UiUtils.dpToPx((Casa)this.requireActivity(), 16f);
                layoutParams.rightMargin = UiUtils.dpToPx((Casa)this.requireActivity(), 16f);
                vendorLogo.setLayoutParams(layoutParams);
            }
            
            vendorLogo.setVisibility(View.VISIBLE);
            
            mainLogo.setVisibility(View.GONE);
        }

        // Aligning to both parent start and parent end makes the logo span the full width; the top
        // margin is 8% of the window height, e.g. 160 px for a 2000 px window.
        if (((Casa)this.requireActivity()).domain.matchesVendor(app.model.Vendor.Aluz)) {
            ImageView vendorLogo = (ImageView)rootView.findViewById(R.id.vendorLogo);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)vendorLogo.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            
            layoutParams.topMargin = Math.round(((Casa)this.requireActivity()).getWindowManager().getCurrentWindowMetrics().getBounds().height() * 0.08f);
            vendorLogo.setLayoutParams(layoutParams);
            vendorLogo.setVisibility(View.VISIBLE);
            mainLogo.setVisibility(View.GONE);
        }
        
        // Licensed branch: hides the inactive panel, shows the active one, and binds every row,
        // icon and count view used later by onClick, findAnchorView and updateDiagnosticBanner.
        if (((Casa)this.requireActivity()).ui.isLicensed()) {
        
            View inactivePanel = rootView.findViewById(R.id.configInactivePanel);
            inactivePanel.setVisibility(View.GONE);
            
            View activePanel = rootView.findViewById(R.id.configActivePanel);
            activePanel.setVisibility(View.VISIBLE);
            
            ((Casa)this.requireActivity()).ui.refreshOverlayViews();
            
            View flosControlsBar = rootView.findViewById(R.id.flosControlsRoot);
            // domain.siteEnabled drives both the controls bar here and flosCountView a few lines
            // below, so the two appear and disappear together.
            flosControlsBar.setVisibility(((Casa)this.requireActivity()).domain.siteEnabled ? View.VISIBLE : View.GONE);
            
            View networkPanel = rootView.findViewById(R.id.networkPanelRoot);
            networkPanel.setVisibility(((Casa)this.requireActivity()).domain.helpLinkEnabled ? View.VISIBLE : View.GONE);

            this.flosCountView = (TextView)rootView.findViewById(R.id.flosCountView);
            this.flosCountView.setVisibility(((Casa)this.requireActivity()).domain.siteEnabled ? View.VISIBLE : View.GONE);

            LinearLayout nearbyDevicesRow = (LinearLayout)rootView.findViewById(R.id.discoverNetworksRow);
            // Each row passes this page as its listener; onClick tells them apart by the row's id.
            nearbyDevicesRow.setOnClickListener(this);
            
            LinearLayout addDeviceRow = (LinearLayout)rootView.findViewById(R.id.addDeviceRow);
            addDeviceRow.setOnClickListener(this);
            
            LinearLayout demoNetworkRow = (LinearLayout)rootView.findViewById(R.id.demoNetworkRow);
            demoNetworkRow.setOnClickListener(this);

            LinearLayout addUserRow = (LinearLayout)rootView.findViewById(R.id.addUserRow);
            addUserRow.setOnClickListener(this);

            LinearLayout addSiteRow = (LinearLayout)rootView.findViewById(R.id.addSiteRow);
            addSiteRow.setOnClickListener(this);
            
            LinearLayout helpRow = (LinearLayout)rootView.findViewById(R.id.helpRow);
            helpRow.setOnClickListener(this);

            this.sitesCountView = (TextView)rootView.findViewById(R.id.sitesCountView);
            this.usersCountView = (TextView)rootView.findViewById(R.id.usersCountView);
            this.projectsCountView = (TextView)rootView.findViewById(R.id.projectsCountView);

            ImageView nearbyDevicesIcon = (ImageView)rootView.findViewById(R.id.discoverNetworksIcon);
            ImageView addDeviceIcon = (ImageView)rootView.findViewById(R.id.addDeviceIcon);
            ImageView demoNetworkIcon = (ImageView)rootView.findViewById(R.id.demoNetworkIcon);
            ImageView addUserIcon = (ImageView)rootView.findViewById(R.id.addUserIcon);
            ImageView addSiteIcon = (ImageView)rootView.findViewById(R.id.addSitesIcon);
            ImageView helpIcon = (ImageView)rootView.findViewById(R.id.helpIcon);
            
            // When DisplayUtils.isLegacy() is false, setPlaceholderBackground hides these icons
            // entirely; the help icon is also kept for one vendor even on non-legacy displays.
            this.setPlaceholderBackground(nearbyDevicesIcon, DisplayUtils.isLegacy());
            this.setPlaceholderBackground(addDeviceIcon, DisplayUtils.isLegacy());
            this.setPlaceholderBackground(demoNetworkIcon, DisplayUtils.isLegacy());
            this.setPlaceholderBackground(addUserIcon, DisplayUtils.isLegacy());
            this.setPlaceholderBackground(addSiteIcon, DisplayUtils.isLegacy());
            this.setPlaceholderBackground(helpIcon, (((Casa)this.requireActivity()).domain.matchesVendor(app.model.Vendor.Occhio) || DisplayUtils.isLegacy()));
            
            this.settingsButton = (ImageView)rootView.findViewById(R.id.swSettings);
            this.settingsButton.setVisibility(View.VISIBLE);
            UiUtils.applyIconTint((Casa)this.requireActivity(), this.settingsButton, R.drawable.qu_settings, R.color.selectedColor);
            this.settingsButton.setOnClickListener(this);

            TextView nearbyDevicesView = (TextView)rootView.findViewById(R.id.nearbyDevicesView);
            TextView addDeviceView = (TextView)rootView.findViewById(R.id.addDeviceView);
            TextView demoNetworkView = (TextView)rootView.findViewById(R.id.demoNetworkView);
            TextView addUserView = (TextView)rootView.findViewById(R.id.addUserView);
            TextView addSiteView = (TextView)rootView.findViewById(R.id.addSiteView);
            TextView helpView = (TextView)rootView.findViewById(R.id.helpView);

            this.styleText(nearbyDevicesView);
            this.styleText(addDeviceView);
            this.styleText(demoNetworkView);
            this.styleText(addUserView);
            this.styleText(addSiteView);
            this.styleText(helpView);
            
            // For one vendor the help row's text is replaced by the contactUs string; the row's
            // click handling in onClick is unchanged.
            if (((Casa)this.requireActivity()).domain.matchesVendor(app.model.Vendor.Flos)) {
                helpView.setText(R.string.contactUs);
            }
            
            this.footerLayout = (LinearLayout)rootView.findViewById(R.id.footerRow);

            this.aboutCountView = (TextView)rootView.findViewById(R.id.aboutCountView);
            // The about text is formatted with appName, which may come from configuration rather
            // than the package label.
            this.aboutCountView.setText(UiUtils.formatString((Casa)this.requireActivity(), R.string.appAbout, appName));
    
            this.alertsCountView = (TextView)rootView.findViewById(R.id.alertsCountView);

            this.scenesCountView = (TextView)rootView.findViewById(R.id.scenesCountView);
            
            {
                // A LightingColorFilter with multiply 0 removes the drawable's own colour and adds
                // mainIconColor, so every drawn pixel takes that colour while keeping its alpha.
                // mutate() gives each drawable its own state so the tint does not leak to other
                // users of the same resource. The code relies on each of the three views having a
                // start compound drawable at index 0.
                LightingColorFilter colorFilter = new LightingColorFilter(0, ((Casa)this.requireActivity()).getResources().getColor(R.color.mainIconColor, null));
                this.aboutCountView.getCompoundDrawablesRelative()[0].mutate().setColorFilter(colorFilter);
                this.alertsCountView.getCompoundDrawablesRelative()[0].mutate().setColorFilter(colorFilter);
                this.scenesCountView.getCompoundDrawablesRelative()[0].mutate().setColorFilter(colorFilter);
            }

            this.diagnosticBanner = (TextView)rootView.findViewById(R.id.diagnosticBanner);
            this.userNameView = (TextView)rootView.findViewById(R.id.userNameView);

            if (((Casa)this.requireActivity()).domain.matchesVendor(app.model.Vendor.Centrsvet)) {
                View buttonRect = rootView.findViewById(R.id.networksRectangle);
                buttonRect.setVisibility(View.VISIBLE);
            }

            // For two vendors the vendor logo is shown; when flosCountView is visible, each layout
            // pass re-aligns the logo to that view's baseline and sets its start margin equal to
            // its own width, pushing it one logo-width along.
            if (((Casa)this.requireActivity()).domain.matchesVendor(app.model.Vendor.Ansell, app.model.Vendor.OktaLite)) {
                ImageView vendorLogo = (ImageView)rootView.findViewById(R.id.vendorLogo);
                vendorLogo.setVisibility(View.VISIBLE);
                
                if (this.flosCountView.getVisibility() == View.VISIBLE) {
                    this.flosCountView.addOnLayoutChangeListener(
                            (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)vendorLogo.getLayoutParams();
                        layoutParams.addRule(RelativeLayout.ALIGN_BASELINE, R.id.flosCountView);
                        vendorLogo.setScaleType(ImageView.ScaleType.FIT_START);
                        layoutParams.setMarginStart(layoutParams.width);
                        vendorLogo.setLayoutParams(layoutParams);
                    });
                }
            }

            if (((Casa)this.requireActivity()).domain.matchesVendor(app.model.Vendor.Flos)) {
                // Converts 18 dp to pixels by hand, e.g. density 2.0 gives a 36 px shift.
                rootView.findViewById(R.id.networksRect).setTranslationX(((Casa)this.requireActivity()).getResources().getDisplayMetrics().density * 18f);
            }
            
            // The logo is pinned top-start with width 200 dp (250 dp on tablets) and height 0.5444
            // of that; at density 3 on a phone this is 600 px wide and round(326.64) = 327 px
            // high.
            if (((Casa)this.requireActivity()).domain.matchesVendor(app.model.Vendor.Schreder)) {
                ImageView vendorLogo = (ImageView)rootView.findViewById(R.id.vendorLogo);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)vendorLogo.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                float density = ((Casa)this.requireActivity()).getResources().getDisplayMetrics().density;
                float height = (((Casa)this.requireActivity()).isTabletLayout() ? 250 : 200) * density;
                layoutParams.height = Math.round(height * 0.5444f);
                layoutParams.width = Math.round(height);
                vendorLogo.setLayoutParams(layoutParams);
                
                vendorLogo.setVisibility(View.VISIBLE);
            }

            // Reuses the onHomeSafety image view for a second logo that is 30 dp high and 5.2
            // times as wide, e.g. density 2 gives 60 × 312 px.
            if (((Casa)this.requireActivity()).domain.matchesVendor(app.model.Vendor.OktaLite)) {
                ImageView vendorLogo = (ImageView)rootView.findViewById(R.id.onHomeSafety);
                vendorLogo.setImageDrawable(UiUtils.loadDrawable(((Casa)this.requireActivity()).getResources(), R.drawable.access_dot_one));
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)vendorLogo.getLayoutParams();
                float density = ((Casa)this.requireActivity()).getResources().getDisplayMetrics().density;
                float height = 30 * density;
                layoutParams.height = Math.round(height);
                layoutParams.width = Math.round(height * 5.2f);
                vendorLogo.setLayoutParams(layoutParams);
                
                vendorLogo.setVisibility(View.VISIBLE);
            }
            
            // Called last because it needs diagnosticBanner, which is assigned earlier in this
            // branch.
            this.updateDiagnosticBanner();
        }
        
        else {
            
            // Unlicensed branch: shows only the inactive panel with the title, license toggle and
            // purchase text; none of the count or banner fields are assigned here.
            View inactivePanel = rootView.findViewById(R.id.configInactivePanel);
            inactivePanel.setVisibility(View.VISIBLE);

            View activePanel = rootView.findViewById(R.id.configActivePanel);
            activePanel.setVisibility(View.GONE);

            // Title
            TextView titleView = (TextView)rootView.findViewById(R.id.programTitleX);
            titleView.setText(UiUtils.formatString((Casa)this.requireActivity(), R.string.titleInactive, appName));
            
            TextView inactiveTextView = (TextView)rootView.findViewById(R.id.inactiveTextX);
            // mutate() is needed because the colour and the corner radius set below must affect
            // only this view's background, not other views sharing the resource. The cast requires
            // the layout to give this view a GradientDrawable background.
            GradientDrawable background = (GradientDrawable)inactiveTextView.getBackground().mutate();
            background.setColor(((Casa)this.requireActivity()).getResources().getColor(R.color.clickRedColorLight, null));

            // Round the corners to half the view height
            inactiveTextView.addOnLayoutChangeListener(
                    (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                            background.setCornerRadius(inactiveTextView.getHeight() * 0.5f));
            
            ToggleButton toggleButton = (ToggleButton)rootView.findViewById(R.id.licenseToggle);
            // The listener receives the toggle, the text view and the mutated background so it can
            // change them together when the toggle flips.
            ToggleButton.OnCheckedChangeListener listener = new ToggleColorListener(
                    this,
                    toggleButton,
                    inactiveTextView,
                    background);
            toggleButton.setOnCheckedChangeListener(listener);
            // setChecked only notifies the listener when the state actually changes, so this reset
            // calls the listener only if the toggle was on.
            toggleButton.setChecked(false);
            
            // The string resource receives three arguments in this order: the purchase string,
            // appName and the licenseCheck string. The result is HTML whose links become URLSpans
            // after Html.fromHtml.
            String rawText = UiUtils.formatString((Casa)this.requireActivity(), R.string.titleLicenses,
                UiUtils.getString((Casa)this.requireActivity(), R.string.purchase), appName, UiUtils.getString((Casa)this.requireActivity(), R.string.licenseCheck));

            Spanned spanned = android.text.Html.fromHtml(rawText, 0);
            URLSpan[] urlSpans = spanned.getSpans(0, 1000, URLSpan.class);
            for (URLSpan urlSpan : urlSpans) {
                DeviceLog.info("span=" + urlSpan.getURL());
            }
            TextView licenseTextView = (TextView)rootView.findViewById(R.id.inactiveTextX2);
            licenseTextView.setText(spanned);
            licenseTextView.setLinkTextColor(((Casa)this.requireActivity()).getResources().getColor(R.color.purchaseColorDark, null));
            // Without LinkMovementMethod the URLSpans would be displayed but would not respond to
            // taps.
            licenseTextView.setMovementMethod(new LinkMovementMethod());

            // One vendor gets a dark logo variant on the inactive screen instead of the default
            // main logo.
            if (((Casa)this.requireActivity()).domain.matchesVendor(app.model.Vendor.Schreder)) {
                Drawable logoDrawable = UiUtils.loadDrawable(((Casa)this.requireActivity()).getResources(), R.drawable.interact_logo_dark);
                mainLogo.setImageDrawable(logoDrawable);
            }
            
            // Vertically center whole inactive layout
            
            LinearLayout inactiveLayout = (LinearLayout)rootView.findViewById(R.id.licenseLayout);
            // The bottom rule is removed so it does not compete with CENTER_VERTICAL for the
            // layout's vertical position.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)inactiveLayout.getLayoutParams();
            params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
        }
    }

    /**
     * Inflates fragment_config without attaching it, applies vendor-specific splash and title
     * changes, hides licenseLayout until the LayoutChangeListener bound to this page runs, and
     * finally scales marked views for tablets and vendors through applyImageScaling.
     */
    @Override
    public final View createChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        DeviceLog.debug(ConfigPage.this + "onCreateView");
        
        // This dimension is reused as a marker: applyImageScaling adjusts only views whose layout
        // width equals it exactly.
        int dropShadowHeight = ((Casa)this.requireActivity()).getResources().getDimensionPixelSize(R.dimen.dropShadowHeight);
        
        View view = inflater.inflate(R.layout.fragment_config, container, false);

        View exactLayout = view.findViewById(R.id.licenseLayout);

        // For one vendor the splash is shown; on phones, if the drawable is a BitmapDrawable, the
        // bitmap is cropped. With width 900: troughWidth = 200, the new width is 900 − 200 − 100 =
        // 600 starting at x = 200, so 2/9 is cut from the left and 1/9 from the right.
        if (((Casa)this.requireActivity()).domain.matchesVendor(app.model.Vendor.Flos)) {
            ImageView imageView = (ImageView)view.findViewById(R.id.splashImageView);
            imageView.setVisibility(View.VISIBLE);
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if (!((Casa)this.requireActivity()).isTabletLayout()) {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    int troughWidth = Math.round(width * 2.0f / 9.0f);
                    bitmap = Bitmap.createBitmap(bitmap, troughWidth, 0, width - troughWidth - troughWidth / 2, height);
                }
                imageView.setImageBitmap(bitmap);
            }
        }

        // For three vendors the splash fills the parent's height over a white background; tablets
        // get gold_logo, and FIT_XY stretches the image to the view's bounds without keeping its
        // aspect ratio.
        if (((Casa)this.requireActivity()).domain.matchesVendor(
                app.model.Vendor.Schreder,
                app.model.Vendor.OktaLite,
                app.model.Vendor.Viabizzuno)) {
            ImageView imageView = (ImageView)view.findViewById(R.id.splashImageView);
            imageView.setVisibility(View.VISIBLE);
            imageView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            view.setBackgroundColor(Color.WHITE);
            if (((Casa)this.requireActivity()).isTabletLayout()) {
                Drawable drawable = UiUtils.loadDrawable(((Casa)this.requireActivity()).getResources(), R.drawable.gold_logo);
                imageView.setImageDrawable(drawable);
            }
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    
        // For one vendor a fixed product title is shown in the vendor colour; setTextSize(float)
        // uses scaled-pixel units, so 200 means 200 sp.
        if (((Casa)this.requireActivity()).domain.matchesVendor(app.model.Vendor.Siteco)) {
            TextView titleView = (TextView)exactLayout.findViewById(R.id.titleViewX);
            titleView.setText("Northwind Lighting Control");
            titleView.setTextColor(((Casa)this.requireActivity()).getResources().getColor(R.color.siteco, null));
            titleView.setTextSize(200);
            titleView.setVisibility(View.VISIBLE);
        }
        
        if (((Casa)this.requireActivity()).domain.matchesVendor(app.model.Vendor.DesignOffices)) {
            TextView titleView = (TextView)exactLayout.findViewById(R.id.titleViewX);
            titleView.setText("Powered by Lumora");
            titleView.setTextColor(((Casa)this.requireActivity()).getResources().getColor(R.color.designOffices, null));
            titleView.setTextSize(180);
            titleView.setVisibility(View.VISIBLE);
        }

        // INVISIBLE rather than GONE keeps the layout measured, so layout-change callbacks still
        // fire for it.
        exactLayout.setVisibility(View.INVISIBLE);
        exactLayout.addOnLayoutChangeListener(new LayoutChangeListener(this));
        
        // Runs after inflation so that every view in the tree already has the layout params this
        // scaling reads.
        this.applyImageScaling(view, dropShadowHeight);
        
        return view;
    }
    
    /**
     * Returns the add-device label as an anchor only when the page is visible and the label has a
     * visible area on screen. When getView() is null it climbs two parents from usersCountView
     * instead. In every other case it returns a new, unattached View, so callers never receive
     * null.
     */
    public final View findAnchorView() {
        View viewParent = null;
        if (this.getView() == null) {
            if (this.usersCountView != null) {
                viewParent = (View)this.usersCountView.getParent().getParent();
            }
        }
        else {
            viewParent = this.getView();
        }
        if (viewParent != null && this.isVisible()) {
            int anchorViewId = R.id.addDeviceView;
            View anchorView = viewParent.findViewById(anchorViewId);
            if (anchorView != null && anchorView.getGlobalVisibleRect(new Rect())) {
                return anchorView;
            }
        }
        return new View((Casa)this.requireActivity());
    }
    
    /**
     * Depth-first walk in which children are handled before their parent. Only a view whose layout
     * width equals dropShadowHeight is changed. On tablets that width is multiplied by 5/3, e.g.
     * 12 → 20. The main logo's height is multiplied by 5/3 if it also equals the marker and by 4/3
     * otherwise, e.g. 90 → 120.
     */
    public final void applyImageScaling(View v, int dropShadowHeight) {
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup)v;
            for (int i = 0, childCount = vg.getChildCount(); i < childCount; ++i) {
                applyImageScaling(vg.getChildAt(i), dropShadowHeight);
            }
        }
        
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        if (layoutParams.width == dropShadowHeight) {
            boolean dirty = false;
            if (((Casa)this.requireActivity()).isTabletLayout()) {
                layoutParams.width = Math.round(layoutParams.width * 5.0f / 3.0f);
                if (v.getId() == R.id.configMainLogo) {
                    layoutParams.height = Math.round(layoutParams.height == dropShadowHeight ? layoutParams.height * 5.0f / 3.0f : layoutParams.height * 4.0f / 3.0f);
                }
                dirty = true;
            }
            // For one vendor the main logo gains 18 dp of width and is shifted right by a third of
            // that, e.g. density 2 gives 36 px wider and a 12 px shift.
            if (v.getId() == R.id.configMainLogo && ((Casa)this.requireActivity()).domain.matchesVendor(app.model.Vendor.Occhio)) {
                int extraPadding = Math.round(
                    ((Casa)this.requireActivity()).getResources().getDisplayMetrics().density * 18);
                layoutParams.width += extraPadding;
                v.setTranslationX(extraPadding / 3.0f);
                dirty = true;
            }
            // For one vendor the logo's top margin is zeroed and its height is capped at a third
            // of the screen height, e.g. 800 px on a 2400 px screen; the image is then placed with
            // an explicit matrix.
            if (v.getId() == R.id.configMainLogo && ((Casa)this.requireActivity()).domain.matchesVendor(app.model.Vendor.Lightnet)) {
                ((ViewGroup.MarginLayoutParams)layoutParams).topMargin = 0;
                int splashHeightThreshold = ((Casa)this.requireActivity()).getResources().getDisplayMetrics().heightPixels / 3;
                if (layoutParams.height > splashHeightThreshold) {
                    if (v instanceof ImageView) {
                        ImageView imageView = (ImageView)v;
                        layoutParams.height = splashHeightThreshold;
                        int width = layoutParams.width;
                        int imageWidth = imageView.getDrawable().getIntrinsicWidth();
                        int imageHeight = imageView.getDrawable().getIntrinsicHeight();
                        float scale;
                        float translationX;
                        float translationY;
                        // Cross-multiplying compares aspect ratios without division. If the image
                        // is relatively wider than the box, it is scaled to the box height and
                        // centred horizontally. Otherwise it is scaled to the box width and
                        // bottom-aligned. Example: box 600 × 800, image 1000 × 1000 gives 800000 >
                        // 600000, scale 0.8, scaled width 800, translationX (600 − 800) × 0.5 =
                        // −100.
                        if (
                                imageWidth * splashHeightThreshold > width * imageHeight
                            ) {
                            scale = splashHeightThreshold / (float)imageHeight;
                            translationX = (width - imageWidth * scale) * 0.5f;
                            translationY = 0;
                        }
                        else {
                            scale = width / (float)imageWidth;
                            translationX = 0;
                            translationY = splashHeightThreshold - imageHeight * scale;
                        }
                        Matrix matrix = new Matrix();
                        matrix.setScale(scale, scale);
                        // Translations are rounded to whole pixels by adding 0.5 and truncating
                        // before they are applied after the scale.
                        matrix.postTranslate((int)(translationX + 0.5f), (int)(translationY + 0.5f));
                        imageView.setScaleType(ImageView.ScaleType.MATRIX);
                        imageView.setImageMatrix(matrix);
                        dirty = true;
                    }
                }
            }
            // For one vendor the logo is lifted by 30% of its drawable's intrinsic height, e.g. 40
            // px for a 133 px-high image.
            if (v.getId() == R.id.configMainLogo && ((Casa)this.requireActivity()).domain.matchesVendor(app.model.Vendor.Glamox)) {
                if (v instanceof ImageView) {
                    ImageView imageView = (ImageView)v;
                    v.setTranslationY(-imageView.getDrawable().getIntrinsicHeight() * 0.3f);
                    dirty = true;
                }
            }
            // setLayoutParams is called only when something changed, so unmarked views and views
            // that were left unchanged trigger no extra layout request.
            if (dirty) {
                v.setLayoutParams(layoutParams);
            }
        }
    }
    
    /**
     * Applies the shared row text style: mainTextColor, 24 dp on tablet layouts and 20 dp
     * otherwise, and horizontal centring only on tall devices.
     */
    public final void styleText(TextView textView) {
        
        textView.setTextColor(((Casa)this.requireActivity()).getResources().getColor(R.color.mainTextColor, null));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ((Casa)this.requireActivity()).isTabletLayout() ? 24 : 20);
        
        if (DisplayUtils.isTallDevice()) {
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
        }
    }
 
    /**
     * With placeholder true the icon is tinted solid with the placeholder foreground colour and
     * given a rounded rectangle behind it; with false the icon is hidden with GONE and so frees
     * its space.
     */
    public final void setPlaceholderBackground(ImageView imageView, boolean placeholder) {
        
        if (placeholder) {
            
            // Multiply 0 with an added colour replaces the icon's colours with
            // mainPlaceholderForegroundColor while keeping its alpha.
            ColorFilter filter = new LightingColorFilter(0x000000, ((Casa)this.requireActivity()).getResources().getColor(R.color.mainPlaceholderForegroundColor, null));
            imageView.setColorFilter(filter);
            
            // Sizes the background from the view's current width and height, which are the values
            // measured so far.
            int width = Math.round(imageView.getWidth());
            int height = Math.round(imageView.getHeight());
            
            GradientDrawable drawable = (GradientDrawable)new GradientDrawable().mutate();
            drawable.setSize(width, height);
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setColor(((Casa)this.requireActivity()).getResources().getColor(R.color.mainPlaceholderBackgroundColor, null));
            drawable.setCornerRadius(100f);
            imageView.setBackground(drawable);
        }
        else {
            imageView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Static and null-tolerant, so it can be called before the licensed branch has bound the count
     * views. A positive count is shown as text, e.g. 3 gives "3"; zero or a negative count hides
     * the view with INVISIBLE, which keeps its space, and clears the text.
     */
    public static void setBadgeCount(TextView countView, int count) {
        if (countView == null) return;
        if (count > 0) {
            countView.setVisibility(View.VISIBLE);
            countView.setText(String.valueOf(count));
        }
        else {
            countView.setVisibility(View.INVISIBLE);
            countView.setText("");
        }
    }
    
    /**
     * domain.closing takes priority over domain.betaFeaturesEnabled; when neither is set, the
     * banner is cleared and hidden with GONE. Requires diagnosticBanner to have been assigned by
     * the licensed branch of onPrepareStart.
     */
    public final void updateDiagnosticBanner() {
        String str = "";
        int bgColor = Color.WHITE;
        boolean visible = false;
        if (((Casa)this.requireActivity()).domain.closing) {
            str = "Diagnostic";
            bgColor = 0xFF800080;
            visible = true;
        }
        else if (((Casa)this.requireActivity()).domain.betaFeaturesEnabled) {
            str = "BETA extras";
            bgColor = 0xFFE58C24;
            visible = true;
        }
        
        this.diagnosticBanner.setText(str);
        this.diagnosticBanner.setTextColor(Color.WHITE);
        this.diagnosticBanner.setBackgroundColor(bgColor);
        this.diagnosticBanner.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    
    /**
     * Caches the host's ConnectivityManager; requireActivity throws IllegalStateException if the
     * fragment is not attached at this point.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        this.connectivityManager = ((Casa)this.requireActivity()).connectivityManager;
    }
    
    /**
     * Only logs; this page writes nothing into outState.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        DeviceLog.debug(this + "onSaveInstanceState");
    }
    
    @Override
    public final void onStart() {
        super.onStart();
        
        // Hide the host's action bar while the page is started
        androidx.appcompat.app.ActionBar bar = ((Casa) this.requireActivity()).getSupportActionBar();
        // onStart hides it and onStop shows it again. The bar changes only when its hidden state
        // actually changes, so repeated calls have no extra effect.
        if (bar != null) {
            // getSupportActionBar returns null when the host has no support action bar, which the
            // check above allows for.
            bar.hide();
        }
    }

    /**
     * Acts only when the view's tag is a Network2; any other tag, including null, is ignored.
     */
    @Override
    public final void handle(Casa context, View view) {
        
        if (view.getTag() instanceof model.Network2) {
            model.Network2 network = (model.Network2)view.getTag();
    
            context.ui.openNetwork(network, true);
        }
    }
    
    @Override
    public final void onStop() {
        super.onStop();
        
        // Show the host's action bar again
        androidx.appcompat.app.ActionBar bar = ((Casa) this.requireActivity()).getSupportActionBar();
        if (bar != null) {
            bar.show();
        }
    }

    /**
     * The settings button is matched first by identity and returns early. The rows are matched by
     * id, and each opener is passed the row's label view as its anchor view.
     */
    @Override
    public final void onClick(View view) {
        
        if (view == this.settingsButton) {
            UI.openPage((Casa)this.requireActivity(), "SettingsPage", SettingsPage.class, true, true, this, view, BaseScreenFragment.rectOf(400, 600));
            return;
        }
        
        // The first two rows hand the row's label view and this page to the host's ui helpers.
        if (view.getId() == R.id.discoverNetworksRow) {
            ((Casa)this.requireActivity()).ui.showNearbyDevices(view.findViewById(R.id.nearbyDevicesView), this);
        }
        
        else if (view.getId() == R.id.addDeviceRow) {
            ((Casa)this.requireActivity()).ui.showAddDevice(view.findViewById(R.id.addDeviceView), this);
        }

        else if (view.getId() == R.id.demoNetworkRow) {
            // The demo row disables itself before opening the demo network, so a second tap cannot
            // start another open; allowNavigation is set to false before the call.
            view.setEnabled(false);
            UI ui = ((Casa)this.requireActivity()).ui;
            ui.allowNavigation = false;
            ui.openNetwork(ui.domain.buildDemoNetwork(), true);
        }
        
        else if (view.getId() == R.id.addUserRow) {
            // Same call shape as the settings case, but anchored on the user label inside the
            // tapped row rather than on the row itself.
            UI.openPage(((Casa)this.requireActivity()), "UserPage", UserEditPage.class, true, true, this, view.findViewById(R.id.addUserView), BaseScreenFragment.rectOf(400, 600));
        }
        
        else if (view.getId() == R.id.addSiteRow) {
            UI.openPage(((Casa)this.requireActivity()), "SiteListPage", SiteListPage.class, true, true, this, view.findViewById(R.id.addSiteView), BaseScreenFragment.rectOf(400, 600));
        }
        
        else if (view.getId() == R.id.helpRow) {
            // The return value of UI.openPage is cast to AboutPage so its pageName can be set to
            // the about string; null is passed for the owner, anchor and rect arguments.
            UI ui = ((Casa)this.requireActivity()).ui;
            ((AboutPage)UI.openPage(ui.casa, "AboutPage", AboutPage.class, true, true, null, null, null)).pageName = UiUtils.getString(ui.casa, R.string.about);
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // Reattaches only while isVisible() holds.
        if (! this.isVisible()) return;
        
        this.reattach();
    }

    /**
     * Builds a GridHelpDialog of icon rows and shows it with the tag "genericHelp". When
     * domain.isHueAvailable() is true it has 2 + 3 = 5 rows; otherwise it has 3 + 3 = 6 rows, or 5
     * for the vendor that skips the tap-once row.
     */
    @Override
    public final void refresh2() {
        
        UI ui = ((Casa)this.requireActivity()).ui;
        
        GridHelpDialog dialog = GridHelpDialog.create(ui.casa, null);
        
        Domain domain = ui.domain;
        
        if (domain.isHueAvailable()) {
            
            dialog.addIconRow(R.drawable.ic_power, R.string.switchOnGlobally, UiUtils.tintFilter);
            dialog.addIconRow(R.drawable.ic_configure, R.string.configureHue, UiUtils.tintFilter);
        }
        
        else {

            dialog.addIconRow(R.drawable.ic_power, R.string.usePhysicalSwitches, UiUtils.tintFilter);
            if (! domain.matchesVendor(app.model.Vendor.Schreder)) {
                dialog.addIconRow(R.drawable.ic_open_hand, R.string.tapOnce, UiUtils.tintFilter);
            }
            dialog.addIconRow(R.drawable.ic_configure, R.string.doubleTap, UiUtils.tintFilter);
        }
        
        // These three rows are added in both branches, after the branch-specific rows.
        dialog.addIconRow(R.drawable.qu_info, R.string.releaseAllSwitches, UiUtils.tintFilter);
        dialog.addIconRow(R.drawable.ic_key, R.string.renameAsUsual, UiUtils.tintFilter);
        dialog.addIconRow(R.drawable.ic_help, R.string.changesCause, UiUtils.tintFilter);
        
        dialog.show(ui.fragmentManager, "genericHelp");
    }
    
    /**
     * Logs the call, then delegates unchanged to the Fragment implementation.
     */
    @Override
    public final void setInitialSavedState(Fragment.SavedState state) {
        DeviceLog.info(this + "setInitialSavedState");
        super.setInitialSavedState(state);
    }
}
