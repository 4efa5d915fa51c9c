/*
 * Holds the views of one device cell and fills them from a Device and its Fixture. The
 * two-argument constructor looks the views up, hides the optional icons and badge, and stores
 * itself as the root's tag so fromView can find it again. The device constructor then binds at
 * once and may reshape the progress bar. bind writes the name, status, badge, icons, network
 * detail, progress and row alpha. It calls updateHeader for the icon, the name and the visibility
 * of the progress and detail views, and describeState for the firmware text.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.bluetooth.gatt.BtDeviceConnection;
import app.bluetooth.gatt.CpuType;
import app.device.Device;
import errors.ErrorLog;
import app.model.FirmwareGrade;
import app.model.FirmwareVariant;
import app.model.Fixture;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import java.util.Objects;

public final class CellViewHolder {

    public final Casa casa;
    public final ViewGroup root;
    public final TextView nameView;
    public final TextView detailView;
    public final TextView secondaryView;
    public final ProgressBar progressBar;
    /**
     * Reused by bind as the output of getGlobalVisibleRect, so the visibility check does not
     * allocate each time.
     */
    public final Rect visibleRect = new Rect();
    public final ImageView icon;
    public final ImageView statusIcon;
    public final ImageView alertIcon;
    public final TextView statusView;
    public final TextView badge;
    /**
     * The name view's colour as inflated, captured before any bind changes it, so non-ignored
     * units can be restored to it.
     */
    public final int defaultTextColor;
    /**
     * Animates detailView's text colour between the accent colour and a fixed theme colour; null
     * when the layout has no statusIcon.
     */
    public final ObjectAnimator pulseAnimator;
    /**
     * When true, bind leaves detailView's text colour as it is.
     */
    public boolean colorLocked;
    public Device device;
    public Fixture deviceState;

    public CellViewHolder(Casa casa, Device device, ViewGroup viewGroup) {
        this(casa, viewGroup);
        this.device = device;
        this.deviceState = device.getFixture();
        // Forced bind, so the cell is filled even if it is not on screen yet.
        bind(this.device, true);
        ProgressBar progressBar = this.progressBar;
        if (progressBar != null && this.device.usesFlatProgress()) {
            int width = progressBar.getLayoutParams().width;
            // Flat progress bars are widened by 20%, e.g. 100 px becomes round(120.0) = 120 px.
            progressBar.getLayoutParams().width = Math.round((float) width * 1.2f);
            // mutate() gives this bar its own drawable state, so changing corners does not affect
            // other bars built from the same resource.
            LayerDrawable layerDrawable = (LayerDrawable) progressBar.getProgressDrawable().mutate();
            int numberOfLayers = layerDrawable.getNumberOfLayers();
            // Square off all corners of the progress drawable layers
            for (int i = 0; i < numberOfLayers; i++) {
                Drawable drawable2 = layerDrawable.getDrawable(i);
                if (drawable2 instanceof GradientDrawable) {
                    ((GradientDrawable) drawable2).setCornerRadius(0.0f);
                } else if (drawable2 instanceof ClipDrawable) {
                    // Clip layers wrap the actual shape, so the radius is set on the wrapped
                    // GradientDrawable; other layer types are left alone.
                    DrawableWrapper id = (DrawableWrapper) drawable2;
                    ((GradientDrawable) id.getDrawable()).setCornerRadius(0.0f);
                }
            }
        }
    }

    public CellViewHolder(Casa casa, ViewGroup viewGroup) {
        this.casa = casa;
        this.root = viewGroup;

        int[] pairs = {
            2131296931, 2131296933,
            2131296910, 2131296994,
            2131297014, 2131296982
        };

        // The pairs array is read in fixed positions: icon, name, status, detail, secondary and
        // progress bar.
        this.icon = (ImageView) viewGroup.findViewById(pairs[0]);
        this.nameView = (TextView) viewGroup.findViewById(pairs[1]);
        this.statusView = (TextView) viewGroup.findViewById(pairs[2]);
        this.detailView = (TextView) viewGroup.findViewById(pairs[3]);
        this.secondaryView = (TextView) viewGroup.findViewById(pairs[4]);
        this.progressBar = (ProgressBar) viewGroup.findViewById(pairs[5]);
        this.statusIcon = (ImageView) viewGroup.findViewById(2131297009);
        ImageView imageView = this.statusIcon;
        // Optional views start INVISIBLE (4), which keeps their layout space, so showing them
        // later does not shift the row.
        if (imageView != null) {
            imageView.setVisibility(4);
        }
        this.alertIcon = (ImageView) viewGroup.findViewById(2131297338);
        ImageView imageView2 = this.alertIcon;
        if (imageView2 != null) {
            imageView2.setVisibility(4);
        }
        this.badge = (TextView) viewGroup.findViewById(2131296885);
        TextView textView = this.badge;
        if (textView != null) {
            textView.setVisibility(4);
        }
        ProgressBar progressBar = this.progressBar;
        if (progressBar != null) {
            // Progress is on a 0..60 scale; bind multiplies the device's progress by this maximum.
            progressBar.setMax(60);
        }
        // nameView must exist in the layout, since its colour is read here without a null check.
        this.defaultTextColor = this.nameView.getCurrentTextColor();
        viewGroup.setTag(this);
        ImageView imageView3 = this.statusIcon;
        if (imageView3 != null) {
            this.pulseAnimator = ObjectAnimator.ofObject(
                this.detailView, "textColor", new ArgbEvaluator(),
                Integer.valueOf(UiUtils.accentColor),
                Integer.valueOf(UiUtils.getColor(casa, 2131099820))
            );
            this.pulseAnimator.setDuration(400L);
            // A repeat count of -1 makes the 400 ms colour sweep loop until cancelled; it is only
            // built here, not started.
            this.pulseAnimator.setRepeatCount(-1);
        } else {
            this.pulseAnimator = null;
        }
        TextView textView2 = this.secondaryView;
        if (textView2 != null) {
            textView2.setTextColor(UiUtils.getColor(casa, 2131099820));
        }
        this.colorLocked = false;
    }

    public static CellViewHolder fromView(View v) {
        // Returns null for a null view or one whose tag is not a CellViewHolder, so callers can
        // pass any list child.
        if (v == null || !(v.getTag() instanceof CellViewHolder)) return null;
        return (CellViewHolder) v.getTag();
    }

    public final void setStatusLabel(boolean connected) {
        TextView label = this.statusView;
        if (label != null) {
            String text;
            if (connected) {
                text = this.deviceState.vendor;
            } else {
                // When connected is false the label gets a single space instead of the vendor; in
                // both cases its colour is reset to the fixed secondary colour.
                text = " ";
            }
            UiUtils.setText(this.casa, label, -1, text);
            label.setTextColor(UiUtils.getColor(this.casa, 2131099820));
        }
    }

    public final void bind(Device data, boolean force) {
        // device and deviceState are stored before the visibility check, so a skipped update still
        // leaves the latest data for the next forced bind.
        this.device = data;
        this.deviceState = data.getFixture();
        View view = root;
        // Off-screen cells are only updated when forced
        if (!force && !view.getGlobalVisibleRect(visibleRect)) return;
        updateHeader();
        Casa casa2 = this.casa;
        Device device = this.device;
        if (device != null) {
            TextView nameTv = this.nameView;
            TextView detailTv = this.detailView;
            if (nameTv != null) {
                // Ignored units grey out name, status and detail with one fixed colour; others
                // restore the captured default name colour and reapply theme colours through
                // ErrorLog.applyTextColor.
                if (casa2.domain.isUnitIgnored(device)) {
                    nameTv.setTextColor(-7829368);
                    TextView sv = this.statusView;
                    if (sv != null) sv.setTextColor(-7829368);
                    if (detailTv != null) detailTv.setTextColor(-7829368);
                } else {
                    nameTv.setTextColor(defaultTextColor);
                    TextView sv = this.statusView;
                    if (sv != null) {
                        ErrorLog.applyTextColor(casa2, 2131100555, null, sv);
                    }
                    if (detailTv != null) {
                        ErrorLog.applyTextColor(casa2, 2131099820, null, detailTv);
                    }
                }
            }
            TextView badge = this.badge;
            // E.g. a device in progress that is valid but incomplete shows the badge, a valid and
            // complete one hides it, and a device not in progress never shows it. The text is
            // chosen separately (invalid first, then complete, else incomplete) and padded with a
            // space on each side.
            boolean showBadge = device.isInProgress() && (!device.isValid() || !device.isComplete());
            badge.setVisibility(showBadge ? 0 : 4);
            String badgeText;
            if (!device.isValid()) {
                badgeText = UiUtils.getString(casa2, 2131820964);
            } else if (device.isComplete()) {
                badgeText = UiUtils.getString(casa2, 2131820677);
            } else {
                badgeText = UiUtils.getString(casa2, 2131820965);
            }
            badge.setText(" " + badgeText + " ");
            Fixture deviceState = this.deviceState;
            boolean hasName = deviceState != null && deviceState.hasVendor();
            int status = this.device.getTransferPercent();
            ImageView statusIcon = this.statusIcon;
            // A percent outside 1..100 means no transfer to show: the icon reflects an issue,
            // warning or error, or else hides. Inside the range, e.g. 45, the transfer icon
            // appears and the secondary line becomes the state text plus " (45%)".
            if (status <= 0 || status > 100) {
                int iconSrc;
                if (this.device.hasIssue() || this.device.hasWarning() || this.device.hasError()) {
                    iconSrc = 2131231128;
                } else {
                    iconSrc = -1;
                }
                // -1 marks "no icon". Visibility is checked first so that bringToFront runs only
                // when the icon turns visible.
                if (iconSrc != -1) {
                    Resources res = view.getContext().getResources();
                    Bitmap iconBitmap = BitmapFactory.decodeResource(res, iconSrc);
                    statusIcon.setImageBitmap(iconBitmap);
                    if (statusIcon.getVisibility() != 0) {
                        statusIcon.setVisibility(0);
                        statusIcon.bringToFront();
                    }
                } else if (statusIcon.getVisibility() != 4) {
                    statusIcon.setVisibility(4);
                }
                setStatusLabel(hasName);
                TextView secondary = this.secondaryView;
                if (secondary != null) {
                    String stateStr = this.describeState();
                    UiUtils.setText(this.casa, secondary, -1, stateStr);
                }
            } else {
                Resources res = view.getContext().getResources();
                int transferId = 2131231124;
                Bitmap transferBitmap = BitmapFactory.decodeResource(res, transferId);
                statusIcon.setImageBitmap(transferBitmap);
                if (statusIcon.getVisibility() != 0) {
                    statusIcon.setVisibility(0);
                    statusIcon.bringToFront();
                }
                setStatusLabel(hasName);
                TextView progressLabel = this.secondaryView;
                if (progressLabel != null) {
                    String stateStr = this.describeState();
                    StringBuilder sb = new StringBuilder();
                    sb.append(stateStr);
                    sb.append(" (");
                    sb.append(status);
                    sb.append("%)");
                    UiUtils.setText(this.casa, progressLabel, -1, sb.toString());
                }
            }
            // setStatusLabel resets the status colour, so ignored units are greyed again after it.
            if (nameTv != null && casa2.domain.isUnitIgnored(device) && this.statusView != null) {
                this.statusView.setTextColor(-7829368);
            }
            boolean hasAlert = this.device.hasAlert();
            ImageView alertIcon = this.alertIcon;
            if (hasAlert) {
                Resources res = view.getContext().getResources();
                int alertId = 2131231078;
                Bitmap alertBitmap = BitmapFactory.decodeResource(res, alertId);
                alertIcon.setImageBitmap(alertBitmap);
                if (alertIcon.getVisibility() != 0) {
                    alertIcon.setVisibility(0);
                    alertIcon.bringToFront();
                }
            } else if (alertIcon.getVisibility() != 4) {
                alertIcon.setVisibility(4);
            }
            TextView detail = this.detailView;
            if (detail != null) {
                int color = UiUtils.getColor(this.casa, 2131099820);
                // Detail line: no network, or a network without a name, gets a fixed string;
                // otherwise "@name". On a pro network "/<short id>" is appended, with its own
                // colour, when the device has no unit or its firmware version differs from the
                // unit's firmware.
                if (this.device.hasNetwork()) {
                    Network2 network = device.getNetwork();
                    String networkName2 = null;
                    if (network != null) {
                        networkName2 = network.name;
                    }
                    if (networkName2 != null) {
                        networkName2 = "@" + networkName2;
                        if (network.isPro()) {
                            if (this.device.getUnit() == null) {
                                networkName2 += "/" + this.device.getShortId();
                                color = -65536;
                            } else {
                                Object currentVersion = this.device.getFirmwareVersion();
                                Object latestVersion = this.device.getUnit().firmware;
                                boolean upToDate = Objects.equals(currentVersion, latestVersion);
                                if (!upToDate) {
                                    networkName2 += "/" + this.device.getShortId();
                                    color = -65281;
                                }
                            }
                        }
                        UiUtils.setText(this.casa, detail, -1, networkName2);
                    } else {
                        UiUtils.setText(this.casa, detail, 2131820983, null);
                    }
                } else {
                    UiUtils.setText(this.casa, detail, 2131820984, null);
                }
                // The chosen colour is skipped when colorLocked is set or the unit is ignored,
                // which keeps the locked colour or the grey.
                if (!this.colorLocked && !(nameTv != null && casa2.domain.isUnitIgnored(device))) {
                    int colorFinal = color;
                    detail.setTextColor(colorFinal);
                }
            }
            if (device != null && device.isInProgress()) {
                ProgressBar progressBar = this.progressBar;
                if (progressBar != null) {
                    int maxP = progressBar.getMax();
                    // E.g. progress 0.25 with the maximum of 60 gives round(15.0) = 15.
                    float ratio = device.getProgress() * (float) maxP;
                    int progress = Math.round(ratio);
                    progressBar.setProgress(progress);
                }
            }
        }
        Network2 network = data.getNetwork();
        boolean isDemo = network != null && network.isDemo();
        // The row fades to alpha 0.2 only when no owner is set, the unit is missing or offline,
        // showAll is off and the network is not a demo. Every other case sets 1.0, so an earlier
        // fade is undone.
        boolean unclaimed = data.getOwner() == null
                && (data.getUnit() == null || !data.getUnit().online)
                && !casa2.domain.showAll;
        float alpha = 1.0f;
        if (unclaimed && !isDemo) {
            alpha = 0.2f;
        }
        view.setAlpha(alpha);
    }

    public final void updateHeader() {
        Fixture deviceState = this.deviceState;
        if (deviceState != null) {
            ImageView icon = this.icon;
            if (icon != null) {
                icon.setImageBitmap(deviceState.getIcon());
            }
        }
        boolean hasName = this.deviceState != null && this.deviceState.hasVendor();
        TextView nameLabel = this.nameView;
        if (nameLabel != null) {
            String displayName;
            // Name preference: the unit's name, then a Bluetooth connection's own name, then the
            // fixture model when it has a vendor, then the device name, and an empty string when
            // there is no device.
            Device dv = this.device;
            if (dv != null && dv.getUnit() != null) {
                displayName = this.device.getUnit().name();
            } else {
                Device aContainer = this.device;
                if (aContainer instanceof BtDeviceConnection) {
                    displayName = ((BtDeviceConnection) aContainer).name();
                } else if (hasName) {
                    displayName = this.deviceState.model;
                } else if (aContainer != null) {
                    displayName = aContainer.name();
                } else {
                    displayName = "";
                }
            }
            UiUtils.setText(this.casa, nameLabel, -1, displayName);
        }
        setStatusLabel(hasName);
        Device dv = this.device;
        // Progress and detail are VISIBLE (0) only while the device is in progress. Otherwise they
        // are GONE (8) without a device, so the row collapses, and INVISIBLE (4) with one, so the
        // layout keeps its size.
        if (dv == null || !dv.isInProgress()) {
            int visibility;
            View progress = this.progressBar;
            if (progress != null) {
                if (this.device == null) {
                    visibility = 8;
                } else {
                    visibility = 4;
                }
                progress.setVisibility(visibility);
            }
            TextView detail = this.detailView;
            if (detail != null) {
                if (this.device == null) {
                    visibility = 8;
                } else {
                    visibility = 4;
                }
                detail.setVisibility(visibility);
            }
        } else {
            if (this.progressBar != null) {
                this.progressBar.setVisibility(0);
            }
            if (this.detailView != null) {
                this.detailView.setVisibility(0);
            }
        }
    }

    public final String describeState() {
        Device data = this.device;
        String status;
        if (data == null) {
            status = "";
        } else {
            // Version 0 means no firmware text. nRF52 CPUs get a label that includes grade and
            // variant, and other CPUs show the plain formatted version.
            int versionNumber = data.getVersionNumber();
            if (versionNumber == 0) {
                status = "";
            } else {
                Device data2 = this.device;
                CpuType fw = data2.getCpu();
                if (fw == CpuType.CPU_nRF52) {
                    FirmwareGrade grade = this.device.getFirmwareGrade();
                    FirmwareVariant size = this.device.getFirmwareVariant();
                    Casa casa = this.casa;
                    status = UiUtils.formatFirmwareVersion(casa, grade, size, versionNumber);
                } else {
                    status = UiUtils.formatVersion(versionNumber);
                }
            }
        }
        return status;
    }

    @Override
    public final String toString() {
        String prefix;
        // Prefers the device in the description and falls back to the fixture when no device is
        // set.
        if (this.device != null) {
            prefix = "Cell device: " + this.device;
        } else {
            prefix = "Cell fixture: " + this.deviceState;
        }
        return prefix;
    }
}
