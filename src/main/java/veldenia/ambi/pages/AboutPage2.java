/*
 * Shows a fixed information screen whose text comes from string resources, and links one button on
 * it to the network settings page. createChildView builds the scrolling container. Once the view
 * exists, onPrepareStart fills the text and makes this page the button's click listener. onClick
 * then either pops the back stack or opens the network page and hands it the host activity's
 * domain and the info handler.
 */
package veldenia.ambi.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;
import app.log.DeviceLog;
import app.model.FirmwareGrade;
import android.text.Html;

public class AboutPage2 extends BaseScreenFragment {
    /**
     * Passed unchanged to the network page in onClick and never assigned here, so it must be set
     * before the button is clicked; otherwise the network page receives null.
     */
    public ActionHandler info;

    @Override
    public final void onPrepareStart() {
        View view = this.getView();
        // With no view there is nothing to fill, so the method quits and leaves both the text and
        // the click listener unset.
        if (view == null) {
            return;
        }
        ((TextView) view.findViewById(2131296541)).setText(
                Html.fromHtml(UiUtils.getString((Casa) requireActivity(), 2131821063)
                                + "\n\n" +
                        UiUtils.getString(
                                ((Casa) requireActivity()),
                                2131821064) + "\n\n" +
                        UiUtils.getString(
                                (Casa) requireActivity(),
                                2131821065), 0)
        );
        ((TextView) view.findViewById(2131296542)).setText(
                Html.fromHtml("\n" +
                        UiUtils.getString(
                                ((Casa) requireActivity()),
                                2131821066), 0)
        );
        ((TextView) view.findViewById(2131296543)).setText(
                Html.fromHtml("\n" +
                        UiUtils.getString(
                                ((Casa) requireActivity()),
                                2131821067) + "\n\n" +
                        UiUtils.getString(
                                (Casa) requireActivity(),
                                2131821068) + "\n\n" +
                        UiUtils.getString(
                                ((Casa) requireActivity()),
                                2131821069), 0)
        );
        // Registering this page here is what lets the button reach the network branch in onClick.
        view.findViewById(2131297258).setOnClickListener(this);
    }

    @Override
    public final View createChildView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        DeviceLog.debug(this + "onCreateView");
        // The inflated layout is wrapped in a ScrollView so long text can scroll, and fillViewport
        // below stretches it to full height when the text is short.
        ScrollView scrollView = new ScrollView((Casa) requireActivity());

        scrollView.setBackgroundColor(
                ((Casa) requireActivity()).getResources().getColor(2131099826));

        scrollView.addView(
                inflater.inflate(
                        2131492902,
                        container,
                        false));

        scrollView.setFillViewport(true);
        return scrollView;
    }

    @Override
    public final void setupToolbarButtons() {
        super.setupToolbarButtons();
        PageActionBar actionBarController = obtainToolbarController();
        if (actionBarController != null) {
            actionBarController.setTitleRes(2131821070);
        }
    }

    @Override
    public final void onClick(View view) {
        // Returning here means a back view never also reaches the id check below.
        if (view.getTag() == "back") {
            ((Casa) requireActivity()).getSupportFragmentManager().popBackStack();
            return;
        }
        if (view.getId() == 2131297258) {
            // The page must be opened first, because setup is called on the instance that openPage
            // returns.
            NetworkSettingsPage networkSettingsPage2 = (NetworkSettingsPage)
                    UI
                            .openPage
                                    (
                                            (Casa) requireActivity(),
                                            "NetworkPage",
                                            NetworkSettingsPage.class,
                                            true,
                                            true,
                                            parentScreen,
                                            null,
                                            null);
            networkSettingsPage2.setup(
                    ((Casa) requireActivity()).domain,
                    null,
                    FirmwareGrade.FirmwareGradeRegular,
                    1,
                    this.info);
        }
    }
}
