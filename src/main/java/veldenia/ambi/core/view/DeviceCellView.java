/*
 * A frame that inflates the device cell layout, checks that each required child exists, and keeps
 * fifteen of them in a CasaInjector. The public setters then set text, colors, bitmaps and
 * visibility on those children through that holder's fields. A styled attribute picks the starting
 * ShapeStyle, which decides which of two image views is shown. Empty strings hide the matching
 * text view, with INVISIBLE or GONE depending on the setter.
 */
package veldenia.ambi.core.view;

import app.constants.StyleableAttributes;

import app.inject.CasaInjector;

import app.touch.ShapeStyle;

import app.touch.IndicatorType;

import androidx.core.util.Pools;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import veldenia.ambi.R;

import app.check.ViewFinder;

public class DeviceCellView extends FrameLayout {
    public final Pools.SimplePool helper = new Pools.SimplePool(5);
    public ObjectAnimator animator;
    public boolean highlighted;
    public final CasaInjector views;

    public DeviceCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attribute index 0 is used as an ordinal into ShapeStyle.values(), so a value past the
        // last constant throws ArrayIndexOutOfBoundsException; when the attribute is absent, the
        // ordinal is 0.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DeviceCellView, 0, 0);
        int highlightStyleId = ta.getInt(0, 0);
        ShapeStyle highlightStyle = ShapeStyle.values()[highlightStyleId];
        ta.recycle();
        // Inflated without attaching and then added by hand, so v is the layout's own root rather
        // than this frame.
        View v  = LayoutInflater.from(context).inflate(R.layout.cell_device, this, false);
        addView(v);
        // id always holds the ID of the view currently being looked up. When any lookup returns
        // null, the chain falls through to the exception below, which names exactly that first
        // missing view.
        int id = R.id.badge;
        ImageView badgeView = (ImageView) ViewFinder.find(v, R.id.badge);
        if (badgeView != null) {
            id = R.id.badge_barrier;
            Barrier badgeBarrier =  (Barrier) ViewFinder.find(v, R.id.badge_barrier);
            if (badgeBarrier != null) {
                id = R.id.device_banner;
                FontFitTextView bannerView = (FontFitTextView) ViewFinder.find(v, R.id.device_banner);
                if (bannerView != null) {
                    id = R.id.end_icon;
                    ImageView endIconView = (ImageView) ViewFinder.find(v, R.id.end_icon);
                    if (endIconView != null) {
                        id = R.id.main_status;
                        TextView statusView = (TextView) ViewFinder.find(v, R.id.main_status);
                        if (statusView != null) {
                            id = R.id.main_version;
                            TextView versionView = (TextView) ViewFinder.find(v, R.id.main_version);
                            if (versionView != null) {
                                id = R.id.media_container;
                                FrameLayout mediaContainer = (FrameLayout) ViewFinder.find(v, R.id.media_container);
                                if (mediaContainer != null) {
                                    id = R.id.media_icon;
                                    ImageView mediaIconView =  (ImageView) ViewFinder.find(v, R.id.media_icon);
                                    if (mediaIconView != null) {
                                        id = R.id.image_view;
                                        RoundedImageView imageView =  (RoundedImageView) ViewFinder.find(v, R.id.image_view);
                                        if (imageView != null) {
                                            id = R.id.subtitle_1;
                                            FontFitTextView infoView =  (FontFitTextView) ViewFinder.find(v, R.id.subtitle_1);
                                            if (infoView != null) {
                                                id = R.id.subtitle_2;
                                                ProgressBar progressView =  (ProgressBar) ViewFinder.find(v, R.id.subtitle_2);
                                                if (progressView != null) {
                                                    id = R.id.subtitle_3;
                                                    TextView subtitleView = (TextView) ViewFinder.find(v, R.id.subtitle_3);
                                                    if (subtitleView != null) {
                                                        id = R.id.subtitle_4;
                                                        TextView titleView = (TextView) ViewFinder.find(v, R.id.subtitle_4);
                                                        if (titleView != null) {
                                                            id = R.id.text;
                                                            ProgressBar secondProgressView =  (ProgressBar) ViewFinder.find(v, R.id.text);
                                                            if (secondProgressView != null) {
                                                                id = R.id.top_panel;
                                                                FrameLayout topPanel = (FrameLayout) ViewFinder.find(v, R.id.top_panel);
                                                                if (topPanel != null) {
                                                                    id = R.id.presence_icon;
                                                                    RoundedImageView presenceIconView = (RoundedImageView) ViewFinder.find(v, R.id.presence_icon);
                                                                    if (presenceIconView != null) {
                                                                        id = R.id.update_icon;
                                                                        RoundedImageView updateIconView =  (RoundedImageView) ViewFinder.find(v, R.id.update_icon);
                                                                        if (updateIconView != null) {
                                                                            // the inflated root has to be a ConstraintLayout
                                                                            ConstraintLayout root = (ConstraintLayout) v;
                                                                            // The arguments are positional, so their order must
                                                                            // match the CasaInjector constructor. mediaContainer
                                                                            // is checked above but not passed in.
                                                                            this.views = new CasaInjector(badgeView, bannerView, endIconView, statusView, versionView, mediaIconView, imageView, infoView,  progressView,  subtitleView, titleView, secondProgressView, topPanel, presenceIconView, updateIconView);
                                                                            ProgressBar progressBar = progressView;
                                                                            // Both progress bars get a maximum of 60:
                                                                            // progressView directly, and the bar held in
                                                                            // views.uiProvider.
                                                                            progressBar.setMax(60);
                                                                            progressBar = (ProgressBar) this.views.uiProvider;
                                                                            progressBar.setMax(60);
                                                                            // Applies the attribute's style so the right image
                                                                            // view is already visible before any setter runs.
                                                                            setIconMode(highlightStyle);
                                                                            return;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the ID into its full resource name for the message. The builder's
        // capacity is only a starting size and grows as needed.
        String valueOf = String.valueOf(v.getResources().getResourceName(id));
        throw new NullPointerException(new StringBuilder(23  + valueOf.length()).append("Missing required view with ID: ").append(valueOf).toString());
    }

    /**
     * Decodes a fresh bitmap from resources on every call and puts it on views.nfcAdapterProvider.
     * Ordinal 1 shows one image. Ordinal 2 leaves its image INVISIBLE unless stop is true. Ordinal
     * 3 chooses between two images by stop. Ordinal 0 and any other value still decode a bitmap
     * but hide the view with GONE.
     */
    public final void setBadge(IndicatorType indicator, ColorFilter iIcon, boolean stop) {
        Bitmap badge;
        int visibility = View.VISIBLE;
        switch (indicator.ordinal()) {
            case 1:
                badge = BitmapFactory.decodeResource(this.getResources(), 2131230998);
                break;
            case 2:
                if (!stop) {
                    visibility = View.INVISIBLE;
                }
                badge = BitmapFactory.decodeResource(this.getResources(), 2131231010);
                break;
            case 3:
                if (stop) {
                    badge = BitmapFactory.decodeResource(this.getResources(), 2131231095);
                } else {
                    badge = BitmapFactory.decodeResource(this.getResources(), 2131231094);
                }
                break;
            default:
                visibility = View.GONE;
                badge = BitmapFactory.decodeResource(this.getResources(), 2131230998);
                break;
        }
        ((ImageView) this.views.nfcAdapterProvider).setImageBitmap(badge);
        // A null filter leaves any filter from an earlier call in place.
        if (iIcon != null) {
            ((ImageView) this.views.nfcAdapterProvider).setColorFilter(iIcon);
        }
        ((ImageView) this.views.nfcAdapterProvider).setVisibility(visibility);
    }

    /**
     * Nonempty text is shown. Null or empty text hides the view without clearing it: INVISIBLE
     * (space kept) when secondaryVisibility is true, GONE (space collapsed) otherwise.
     */
    public final void setStatus(String statusText, boolean secondaryVisibility) {
        if (!TextUtils.isEmpty(statusText)) {
            ((TextView) this.views.casaContext).setText(statusText);
            ((TextView) this.views.casaContext).setVisibility(View.VISIBLE);
            return;
        }
        ((TextView) this.views.casaContext).setVisibility(secondaryVisibility ? View.INVISIBLE : View.GONE);
    }

    public void setBanner(String bannerText) {
        ((FontFitTextView) this.views.casaHolder).setText(bannerText);
    }

    /**
     * Goes through setBadge with no filter and stop set to false, so it writes to the same view,
     * and ordinal 2 ends up invisible.
     */
    public void setEndIcon(IndicatorType indicator) {
        setBadge(indicator, null, false);
    }

    /**
     * The same bitmap goes to both image views; setIconMode decides which of them is visible.
     */
    public void setIcon(Bitmap img) {
        ((RoundedImageView) this.views.gcmProvider).setImageBitmap(img);
        ((ImageView) this.views.domainProvider).setImageBitmap(img);
    }

    /**
     * Filters both image views, so the hidden one already matches when setIconMode switches to it.
     */
    public void setIconColor(ColorFilter color) {
        ((RoundedImageView) this.views.gcmProvider).setColorFilter(color);
        ((ImageView) this.views.domainProvider).setColorFilter(color);
    }

    /**
     * Ordinal 0 shows views.gcmProvider and hides views.domainProvider; ordinal 1 does the
     * reverse; any other style changes nothing.
     */
    public void setIconMode(ShapeStyle mode) {
        switch (mode.ordinal()) {
            case 0:
                ((RoundedImageView) this.views.gcmProvider).setVisibility(View.VISIBLE);
                ((ImageView) this.views.domainProvider).setVisibility(View.GONE);
                return;
            case 1:
                ((ImageView) this.views.domainProvider).setVisibility(View.VISIBLE);
                ((RoundedImageView) this.views.gcmProvider).setVisibility(View.GONE);
                return;
            default:
                return;
        }
    }

    /**
     * Unlike setSubtitle and setVersion, empty text hides this view with INVISIBLE, so it keeps
     * its layout space; the old text is not cleared.
     */
    public void setInfoText(String infoText) {
        if (TextUtils.isEmpty(infoText)) {
            ((FontFitTextView) this.views.connectivityProvider).setVisibility(View.INVISIBLE);
            return;
        }
        ((FontFitTextView) this.views.connectivityProvider).setText(infoText);
        ((FontFitTextView) this.views.connectivityProvider).setVisibility(View.VISIBLE);
    }

    /**
     * Changes only alpha; visibility is left untouched.
     */
    public void setPresenceAlpha(float presenceAlpha) {
        ((RoundedImageView) this.views.gatewayConnectorProvider).setAlpha(presenceAlpha);
    }

    public void setPresenceIcon(Bitmap icon) {
        ((RoundedImageView) this.views.gatewayConnectorProvider).setImageBitmap(icon);
    }

    public void setStatusColor(int color) {
        ((TextView) this.views.casaContext).setTextColor(color);
    }

    /**
     * Null or empty text collapses the view with GONE, and the previous text stays set on it.
     */
    public void setSubtitle(String subtitleText) {
        if (!TextUtils.isEmpty(subtitleText)) {
            ((TextView) this.views.bluetoothConnectorProvider).setText(subtitleText);
            ((TextView) this.views.bluetoothConnectorProvider).setVisibility(View.VISIBLE);
            return;
        }
        ((TextView) this.views.bluetoothConnectorProvider).setVisibility(View.GONE);
    }

    public void setSubtitleColor(int color) {
        ((TextView) this.views.bluetoothConnectorProvider).setTextColor(color);
    }

    /**
     * Unlike the other text setters, empty text is set as-is and does not hide the view.
     */
    public void setTitle(String titleText) {
        ((TextView) this.views.hueConnectorProvider).setText(titleText);
    }

    public void setTitleColor(int color) {
        ((TextView) this.views.hueConnectorProvider).setTextColor(color);
    }

    public void setUpdateIcon(Bitmap icon) {
        ((RoundedImageView) this.views.sessionProvider).setImageBitmap(icon);
    }

    /**
     * Same rule as setSubtitle: empty text collapses the version view with GONE.
     */
    public void setVersion(String versionText) {
        if (!TextUtils.isEmpty(versionText)) {
            ((TextView) this.views.eventDispatcherProvider).setText(versionText);
            ((TextView) this.views.eventDispatcherProvider).setVisibility(View.VISIBLE);
            return;
        }
        ((TextView) this.views.eventDispatcherProvider).setVisibility(View.GONE);
    }

    public void setVersionColor(int color) {
        ((TextView) this.views.eventDispatcherProvider).setTextColor(color);
    }
}
