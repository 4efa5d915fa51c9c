package veldenia.ambi.pages;

import android.view.View;

import veldenia.ambi.ui.Casa;

public final class BeaconLongClickListener
        implements View.OnLongClickListener {

    public final CalibrationPage owner;

    public BeaconLongClickListener(CalibrationPage owner) {
        this.owner = owner;
    }

    /**
     * Handled only when the beacon has a scene. Then an anchored popup with one option (clear the
     * scene), answered by the calibration page, opens at the pressed view, and true consumes the
     * event. Without a scene, false leaves the long click unconsumed.
     */
    @Override
    public final boolean onLongClick(View view) {

        CalibrationPage calibrationPage = this.owner;


        boolean result;
        if (calibrationPage.config.scene != null) {

            AnchoredPopupFragment anchoredPopupFragment = AnchoredPopupFragment.create(
                    (Casa) calibrationPage.requireActivity(), null);
            anchoredPopupFragment.addOption((Casa) calibrationPage.requireActivity(),
                    2131820652, calibrationPage);
            anchoredPopupFragment.showAnchored((Casa) calibrationPage.requireActivity(),
                    "BeaconSetup", view, null);
            result = true;
        } else {
            result = false;
        }
        return result;
    }


}
