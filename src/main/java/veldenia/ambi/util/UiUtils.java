package veldenia.ambi.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.log.DeviceLog;
import app.log.SoftInputDialogFragment;
import app.dali.ResultCallback;
import app.model.Controllable;
import app.model.FirmwareGrade;
import app.model.FirmwareVariant;
import app.ui.dialog.ShapedDialogBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import veldenia.ambi.pages.BaseScreenFragment;
import veldenia.ambi.pages.UI;
import veldenia.ambi.ui.Casa;

/**
 * Static helpers shared by the pages, the model and the device layer: dialogs and alerts, page
 * and fragment plumbing, resources and formatting, byte and hex work, JSON settings, BLE UUIDs
 * and the theme colours that UI.changeTheme fills in.
 */
public final class UiUtils {

    private UiUtils() {
    }

    // ---------------------------------------------------------------------------------------
    // Shared constant arrays. Every empty array is the same kind of value, so callers may share
    // them freely; none of them is ever written to.
    // ---------------------------------------------------------------------------------------

    public static final byte[] EMPTY = new byte[0];
    public static final byte[] EMPTY_BYTES = EMPTY;
    public static final byte[] emptyBytes = EMPTY;
    public static final byte[] BYTES = EMPTY;
    public static final byte[] BYTE_TABLE = EMPTY;
    public static final byte[] byteTable = EMPTY;
    public static final byte[] DEFAULT_BYTES = EMPTY;
    public static final byte[] defaultBytes = EMPTY;
    public static final byte[] defaultPage = EMPTY;
    public static final byte[] KEYS = EMPTY;
    public static final byte[] key = EMPTY;
    public static final byte[] SHARED_BYTES = EMPTY;
    public static final byte[] sharedBytes = EMPTY;
    public static final byte[] bytes = EMPTY;
    public static final byte[] buffer = EMPTY;
    public static final byte[] data = EMPTY;
    public static final byte[] scratch = EMPTY;

    /** Argument for Collection.toArray when a String[] is wanted. */
    public static final String[] EMPTY_STRINGS = new String[0];
    public static final String[] EMPTY_PERMISSIONS = EMPTY_STRINGS;
    public static final String[] emptyStrings = EMPTY_STRINGS;

    /** Body of a request that sends nothing. */
    public static final byte[] EMPTY_BODY = EMPTY;

    // ---------------------------------------------------------------------------------------
    // One-shot flags. Each marks a dialog or prompt as showing (or a step as pending) so that it
    // is not opened twice; the code that closes it sets the flag back to false.
    // ---------------------------------------------------------------------------------------

    public static boolean accessDialogShown;
    public static boolean accessRestorePending;
    public static boolean alertShowing;
    public static boolean alertShown;
    public static boolean allowProfileChange;
    public static boolean busy;
    public static boolean dialogActive;
    public static boolean dialogConfirmed;
    public static boolean dialogOpen;
    public static boolean dialogShowing;
    public static boolean dialogShown;
    public static boolean dialogsSuppressed;
    public static boolean dismissable;
    public static boolean helpVisible;
    public static boolean initialized;
    public static boolean loading;
    public static boolean loginPromptActive;
    public static boolean passwordDialogOpen;
    public static boolean pendingAlert;
    public static boolean restoreFlag;
    public static boolean showHistory;
    public static boolean showSetup;
    public static boolean stateFlag;
    public static boolean suppressAlerts;
    public static boolean suppressed;
    public static boolean warningShown;

    // ---------------------------------------------------------------------------------------
    // Theme colours and filters. UI.changeTheme sets the colours and the primary, accent, icon
    // and warning filters from the theme resources each time the theme changes. The other
    // filters have no theme colour of their own: until one is set they are null, which leaves a
    // drawable in its own colours.
    // ---------------------------------------------------------------------------------------

    public static int primaryColor;
    public static int accentColor;
    public static int highlightColor;
    public static int backgroundColor;
    public static int dividerColor;
    public static int iconColor;
    public static int warningColor;

    /** Text colours; the defaults match the light theme until a theme sets them. */
    public static int textColor = Color.BLACK;
    public static int primaryTextColor = Color.BLACK;
    public static int dimmedTextColor = Color.GRAY;
    public static int disabledColor = Color.LTGRAY;
    public static int selectedColor = Color.BLACK;
    public static int frontColor = Color.WHITE;

    public static LightingColorFilter primaryFilter;
    public static LightingColorFilter accentFilter;
    public static LightingColorFilter iconFilter;
    public static LightingColorFilter warningFilter;

    public static LightingColorFilter ACCENT_COLOR;
    public static LightingColorFilter accentTint;
    public static LightingColorFilter badgeFilter;
    public static LightingColorFilter brandFilter;
    public static LightingColorFilter checkFilter;
    public static LightingColorFilter colorFilter;
    public static LightingColorFilter dimmedColorFilter;
    public static LightingColorFilter disabledFilter;
    public static LightingColorFilter helpFilter;
    public static LightingColorFilter ICON_FILTER;
    public static LightingColorFilter iconColorFilter;
    public static LightingColorFilter iconTint;
    public static LightingColorFilter lowLevelFilter;
    public static LightingColorFilter radioFilter;
    public static LightingColorFilter selectedFilter;
    public static LightingColorFilter tint;
    public static LightingColorFilter tintFilter;
    public static LightingColorFilter TINT;
    public static LightingColorFilter FILTER_DARK;
    public static LightingColorFilter FILTER_LIGHT;
    public static LightingColorFilter FILTER_LEGACY;

    // ---------------------------------------------------------------------------------------
    // Threads and timers
    // ---------------------------------------------------------------------------------------

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final SecureRandom random = new SecureRandom();

    /** Runs task on the main thread after delay ms; a delay of 0 or less posts it at once. */
    public static void postDelayed(long delay, Handler handler, Runnable task) {
        Handler target = handler != null ? handler : mainHandler;
        if (delay <= 0) {
            target.post(task);
        } else {
            target.postDelayed(task, delay);
        }
    }

    /** Runs task on the activity's main thread after delay ms. */
    public static void postDelayed(long delay, Context context, Runnable task) {
        postDelayed(delay, (Handler) null, task);
    }

    public static void runDelayed(long delay, Context context, Runnable task) {
        postDelayed(delay, context, task);
    }

    public static void schedule(long delay, Context context, Runnable task) {
        postDelayed(delay, context, task);
    }

    public static void scheduleTask(long delay, Context context, Runnable task) {
        postDelayed(delay, context, task);
    }

    public static void postRetry(long delay, Context context, Runnable task) {
        postDelayed(delay, context, task);
    }

    public static void postToUi(long delay, Context context, Runnable task) {
        postDelayed(delay, context, task);
    }

    public static void post(long delay, Context context, Runnable task) {
        postDelayed(delay, context, task);
    }

    /** Runs the next phase of a connection after delay ms on the main thread. */
    public static void runPhase(long delay, Object connection, Runnable task) {
        postDelayed(delay, (Handler) null, task);
    }

    // ---------------------------------------------------------------------------------------
    // Logging
    // ---------------------------------------------------------------------------------------

    /** Logs a lifecycle step with the time it was reached. */
    public static void trace(String step) {
        DeviceLog.logWithTime(step);
    }

    public static void logValue(String value) {
        DeviceLog.info(value);
    }

    /** Network log lines are plain text; the message is passed through as it is. */
    public static String localize(String message) {
        return message;
    }

    // ---------------------------------------------------------------------------------------
    // Dialogs. A dialog is described by a ShapedDialogBuilder and shown in a
    // SoftInputDialogFragment under a tag. Resource ids of -1 (or 0) mean "none": the title,
    // message or button is then left out, and a text given instead is used when not null.
    // ---------------------------------------------------------------------------------------

    /**
     * Builds a dialog. The title comes from titleRes when it is a resource id, else from title;
     * the message likewise. Buttons are added only for resource ids; a null listener just closes
     * the dialog.
     */
    public static ShapedDialogBuilder createDialog(Context context, int titleRes, CharSequence title, int messageRes, CharSequence message, int positiveRes, DialogInterface.OnClickListener positive, int negativeRes, DialogInterface.OnClickListener negative) {
        ShapedDialogBuilder builder = new ShapedDialogBuilder(context);
        if (titleRes > 0) {
            builder.setTitle(titleRes);
        } else if (title != null) {
            builder.setTitle(title);
        }
        if (messageRes > 0) {
            builder.setMessage(messageRes);
        } else if (message != null) {
            builder.setMessage(message);
        }
        if (positiveRes > 0) {
            builder.setPositiveButton(positiveRes, positive);
        }
        if (negativeRes > 0) {
            builder.setNegativeButton(negativeRes, negative);
        }
        return builder;
    }

    public static ShapedDialogBuilder buildDialog(Context context, int titleRes, CharSequence title, int messageRes, CharSequence message, int positiveRes, DialogInterface.OnClickListener positive, int negativeRes, DialogInterface.OnClickListener negative) {
        return createDialog(context, titleRes, title, messageRes, message, positiveRes, positive, negativeRes, negative);
    }

    public static ShapedDialogBuilder createDialogBuilder(Context context, int titleRes, CharSequence title, int messageRes, CharSequence message, int positiveRes, DialogInterface.OnClickListener positive, int negativeRes, DialogInterface.OnClickListener negative) {
        return createDialog(context, titleRes, title, messageRes, message, positiveRes, positive, negativeRes, negative);
    }

    public static ShapedDialogBuilder createAlertDialog(Context context, int titleRes, CharSequence title, int messageRes, CharSequence message, int positiveRes, DialogInterface.OnClickListener positive, int negativeRes, DialogInterface.OnClickListener negative) {
        return createDialog(context, titleRes, title, messageRes, message, positiveRes, positive, negativeRes, negative);
    }

    /**
     * Shows the dialog built by builder in a new SoftInputDialogFragment added under tag. With
     * showKeyboard the keyboard is raised when the dialog appears. Returns the fragment, or null
     * when the activity is gone and nothing was shown.
     */
    public static SoftInputDialogFragment showDialog(Casa casa, String tag, ShapedDialogBuilder builder, boolean showKeyboard) {
        if (casa == null || casa.isFinishing() || casa.isDestroyed()) {
            DeviceLog.info("showDialog " + tag + ": no activity to show it in");
            return null;
        }
        SoftInputDialogFragment fragment = new SoftInputDialogFragment();
        fragment.dialogFactory = builder;
        fragment.showKeyboard = showKeyboard;
        fragment.casa = casa;
        FragmentManager manager = casa.getSupportFragmentManager();
        // The state may already be saved when a result arrives late; the dialog is still shown.
        manager.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
        return fragment;
    }

    public static SoftInputDialogFragment show(Casa casa, String tag, ShapedDialogBuilder builder, boolean showKeyboard) {
        return showDialog(casa, tag, builder, showKeyboard);
    }

    public static SoftInputDialogFragment showFragment(Casa casa, String tag, ShapedDialogBuilder builder, boolean showKeyboard) {
        return showDialog(casa, tag, builder, showKeyboard);
    }

    public static SoftInputDialogFragment showFragmentDialog(Casa casa, String tag, ShapedDialogBuilder builder, boolean showKeyboard) {
        return showDialog(casa, tag, builder, showKeyboard);
    }

    /** Adds a dialog fragment under tag; it shows its dialog once it is started. */
    public static void showDialogFragment(DialogFragment fragment, FragmentManager manager, String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(fragment, tag);
        transaction.commitAllowingStateLoss();
    }

    public static void showFragment(DialogFragment fragment, FragmentManager manager, String tag) {
        showDialogFragment(fragment, manager, tag);
    }

    /** Shows a message dialog with no keyboard. */
    private static SoftInputDialogFragment showMessage(Casa casa, String tag, int titleRes, CharSequence title, int messageRes, CharSequence message, int positiveRes, DialogInterface.OnClickListener positive, int negativeRes, DialogInterface.OnClickListener negative) {
        if (casa == null) {
            return null;
        }
        ShapedDialogBuilder builder = createDialog(casa, titleRes, title, messageRes, message, positiveRes, positive, negativeRes, negative);
        return showDialog(casa, tag, builder, false);
    }

    public static SoftInputDialogFragment showDialog(Casa casa, String tag, int titleRes, int messageRes, int positiveRes, DialogInterface.OnClickListener positive, int negativeRes, DialogInterface.OnClickListener negative) {
        return showMessage(casa, tag, titleRes, null, messageRes, null, positiveRes, positive, negativeRes, negative);
    }

    public static SoftInputDialogFragment showDialog(Casa casa, String tag, CharSequence title, CharSequence message, int positiveRes, DialogInterface.OnClickListener positive, int negativeRes, DialogInterface.OnClickListener negative) {
        return showMessage(casa, tag, -1, title, -1, message, positiveRes, positive, negativeRes, negative);
    }

    /** The same dialog, shown in the activity that ui runs in. */
    public static SoftInputDialogFragment showDialog(UI ui, String tag, int titleRes, int messageRes, int positiveRes, DialogInterface.OnClickListener positive, int negativeRes, DialogInterface.OnClickListener negative) {
        return showMessage(ui != null ? ui.casa : null, tag, titleRes, null, messageRes, null, positiveRes, positive, negativeRes, negative);
    }

    public static SoftInputDialogFragment showAlert(Casa casa, String tag, int titleRes, int messageRes, int positiveRes, DialogInterface.OnClickListener positive, int negativeRes, DialogInterface.OnClickListener negative) {
        return showMessage(casa, tag, titleRes, null, messageRes, null, positiveRes, positive, negativeRes, negative);
    }

    public static SoftInputDialogFragment showAlert(Casa casa, String tag, int titleRes, CharSequence message, int positiveRes, DialogInterface.OnClickListener positive, int negativeRes, DialogInterface.OnClickListener negative) {
        return showMessage(casa, tag, titleRes, null, -1, message, positiveRes, positive, negativeRes, negative);
    }

    public static SoftInputDialogFragment showAlert(Casa casa, String tag, CharSequence title, CharSequence message, int positiveRes, DialogInterface.OnClickListener positive, int negativeRes, DialogInterface.OnClickListener negative) {
        return showMessage(casa, tag, -1, title, -1, message, positiveRes, positive, negativeRes, negative);
    }

    public static SoftInputDialogFragment showAlertDialog(Casa casa, String tag, int titleRes, int messageRes, int positiveRes, DialogInterface.OnClickListener positive, int negativeRes, DialogInterface.OnClickListener negative) {
        return showMessage(casa, tag, titleRes, null, messageRes, null, positiveRes, positive, negativeRes, negative);
    }

    public static SoftInputDialogFragment showConfirm(Casa casa, String tag, int titleRes, int messageRes, int positiveRes, DialogInterface.OnClickListener positive, int negativeRes, DialogInterface.OnClickListener negative) {
        return showMessage(casa, tag, titleRes, null, messageRes, null, positiveRes, positive, negativeRes, negative);
    }

    public static SoftInputDialogFragment showConfirm(Casa casa, String tag, CharSequence title, CharSequence message, int positiveRes, DialogInterface.OnClickListener positive, int negativeRes, DialogInterface.OnClickListener negative) {
        return showMessage(casa, tag, -1, title, -1, message, positiveRes, positive, negativeRes, negative);
    }

    public static SoftInputDialogFragment showConfirmDialog(Casa casa, String tag, int titleRes, int messageRes, int positiveRes, DialogInterface.OnClickListener positive, int negativeRes, DialogInterface.OnClickListener negative) {
        return showMessage(casa, tag, titleRes, null, messageRes, null, positiveRes, positive, negativeRes, negative);
    }

    public static SoftInputDialogFragment showConfirmDialog(Casa casa, String tag, CharSequence title, CharSequence message, int positiveRes, DialogInterface.OnClickListener positive, int negativeRes, DialogInterface.OnClickListener negative) {
        return showMessage(casa, tag, -1, title, -1, message, positiveRes, positive, negativeRes, negative);
    }

    public static SoftInputDialogFragment showMessage(Casa casa, String tag, CharSequence title, CharSequence message, int positiveRes, DialogInterface.OnClickListener positive, int negativeRes, DialogInterface.OnClickListener negative) {
        return showMessage(casa, tag, -1, title, -1, message, positiveRes, positive, negativeRes, negative);
    }

    public static SoftInputDialogFragment showMessageDialog(Casa casa, String tag, CharSequence title, CharSequence message, int positiveRes, DialogInterface.OnClickListener positive, int negativeRes, DialogInterface.OnClickListener negative) {
        return showMessage(casa, tag, -1, title, -1, message, positiveRes, positive, negativeRes, negative);
    }

    public static SoftInputDialogFragment showResourceDialog(Casa casa, String tag, int titleRes, int messageRes, int positiveRes, DialogInterface.OnClickListener positive, int negativeRes, DialogInterface.OnClickListener negative) {
        return showMessage(casa, tag, titleRes, null, messageRes, null, positiveRes, positive, negativeRes, negative);
    }

    public static SoftInputDialogFragment showWarning(Casa casa, String tag, int titleRes, int messageRes, int positiveRes, DialogInterface.OnClickListener positive, int negativeRes, DialogInterface.OnClickListener negative) {
        return showMessage(casa, tag, titleRes, null, messageRes, null, positiveRes, positive, negativeRes, negative);
    }

    public static SoftInputDialogFragment showWarningDialog(Casa casa, String tag, CharSequence title, CharSequence message, int positiveRes, DialogInterface.OnClickListener positive, int negativeRes, DialogInterface.OnClickListener negative) {
        return showMessage(casa, tag, -1, title, -1, message, positiveRes, positive, negativeRes, negative);
    }

    public static SoftInputDialogFragment showHint(Casa casa, String tag, int titleRes, int messageRes, int positiveRes, DialogInterface.OnClickListener positive, int negativeRes, DialogInterface.OnClickListener negative) {
        return showMessage(casa, tag, titleRes, null, messageRes, null, positiveRes, positive, negativeRes, negative);
    }

    public static SoftInputDialogFragment createAlertFragment(Casa casa, String tag, CharSequence title, CharSequence message, int positiveRes, DialogInterface.OnClickListener positive, int negativeRes, DialogInterface.OnClickListener negative) {
        return showMessage(casa, tag, -1, title, -1, message, positiveRes, positive, negativeRes, negative);
    }

    /**
     * Asks for one line of text. The field starts with value (or is empty) and shows hint while
     * empty; message, when given, is the dialog's text. OK hands the text to callback with true,
     * cancel hands it null with false.
     */
    public static SoftInputDialogFragment showInputDialog(Casa casa, String tag, String hint, String value, CharSequence message, ResultCallback callback) {
        if (casa == null) {
            return null;
        }
        EditText input = new EditText(casa);
        input.setSingleLine(true);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        if (hint != null) {
            input.setHint(hint);
        }
        if (value != null) {
            input.setText(value);
            input.setSelection(value.length());
        }
        int padding = dpToPx(casa, 16.0f);
        FrameLayout frame = new FrameLayout(casa);
        frame.setPadding(padding, 0, padding, 0);
        frame.addView(input, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ShapedDialogBuilder builder = createDialog(casa, -1, null, -1, message,
                2131820677, (dialog, which) -> callback.onResult(textOf(input), true),
                2131820638, (dialog, which) -> callback.onResult(null, false));
        builder.setView(frame);
        return showDialog(casa, tag, builder, true);
    }

    public static SoftInputDialogFragment showTextInput(Casa casa, String tag, String hint, String value, CharSequence message, ResultCallback callback) {
        return showInputDialog(casa, tag, hint, value, message, callback);
    }

    /** Closes a dialog fragment; nothing happens when it is null or no longer added. */
    public static void dismissDialog(DialogFragment fragment) {
        if (fragment == null) {
            return;
        }
        // While the state is saved a plain dismiss would throw, so the loss is allowed.
        if (fragment.isAdded()) {
            fragment.dismissAllowingStateLoss();
        }
    }

    public static void dismiss(DialogFragment fragment) {
        dismissDialog(fragment);
    }

    public static void dismissSafely(DialogFragment fragment) {
        dismissDialog(fragment);
    }

    public static void dismissQuietly(DialogFragment fragment) {
        dismissDialog(fragment);
    }

    /**
     * The dialog of a dialog fragment, which must exist once the fragment has built it (from the
     * layout callbacks on).
     */
    public static Dialog setupDialog(Dialog dialog, DialogFragment fragment) {
        if (dialog == null) {
            throw new IllegalStateException("DialogFragment " + fragment + " does not have a Dialog.");
        }
        return dialog;
    }

    // ---------------------------------------------------------------------------------------
    // Pages and fragments
    // ---------------------------------------------------------------------------------------

    /**
     * Starts a plain transaction; callers that let its operations be reordered say so themselves
     * (setReorderingAllowed), so a page's detach runs on its own.
     */
    public static FragmentTransaction beginTransaction(FragmentManager manager) {
        return manager.beginTransaction();
    }

    /**
     * Hides the soft keyboard before a page changes. The window token is taken from view, else
     * from the parent page's view, else from the focused view of the activity.
     */
    public static void hideKeyboard(View view, Activity activity, BaseScreenFragment parent) {
        if (activity == null) {
            return;
        }
        View target = view;
        if (target == null && parent != null) {
            target = parent.getView();
        }
        if (target == null) {
            target = activity.getCurrentFocus();
        }
        if (target == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }

    public static void hideSoftInput(View view, Activity activity, BaseScreenFragment parent) {
        hideKeyboard(view, activity, parent);
    }

    public static void closePage(View view, Activity activity, BaseScreenFragment parent) {
        hideKeyboard(view, activity, parent);
    }

    public static void dismissPage(View view, Activity activity, BaseScreenFragment parent) {
        hideKeyboard(view, activity, parent);
    }

    public static void dismissScreen(View view, Activity activity, BaseScreenFragment parent) {
        hideKeyboard(view, activity, parent);
    }

    public static void dismissInput(View view, Activity activity, BaseScreenFragment parent) {
        hideKeyboard(view, activity, parent);
    }

    public static void finishEditing(View view, Activity activity, BaseScreenFragment parent) {
        hideKeyboard(view, activity, parent);
    }

    public static void navigateBack(View view, Activity activity, BaseScreenFragment parent) {
        hideKeyboard(view, activity, parent);
    }

    public static void attachToParent(View view, Activity activity, BaseScreenFragment parent) {
        hideKeyboard(view, activity, parent);
    }

    public static void applyInsets(View view, Activity activity, BaseScreenFragment parent) {
        hideKeyboard(view, activity, parent);
    }

    public static void hideProgress(View view, Activity activity, BaseScreenFragment parent) {
        hideKeyboard(view, activity, parent);
    }

    public static void showToast(View view, Activity activity, BaseScreenFragment parent) {
        hideKeyboard(view, activity, parent);
    }

    public static void prepareAction(View view, Activity activity, BaseScreenFragment parent) {
        hideKeyboard(view, activity, parent);
    }

    /**
     * Inflates a page layout into container without attaching it. With scroll the layout is
     * wrapped in a ScrollView that fills the page, so the layout is then child 0 of the result.
     */
    public static ViewGroup inflatePage(Context context, LayoutInflater inflater, ViewGroup container, int layoutId, boolean scroll) {
        View content = inflater.inflate(layoutId, container, false);
        if (!scroll) {
            if (content instanceof ViewGroup) {
                return (ViewGroup) content;
            }
            FrameLayout frame = new FrameLayout(context);
            frame.addView(content);
            return frame;
        }
        android.widget.ScrollView scrollView = new android.widget.ScrollView(context);
        scrollView.setFillViewport(true);
        scrollView.addView(content);
        return scrollView;
    }

    public static ViewGroup inflateLayout(Context context, LayoutInflater inflater, ViewGroup container, int layoutId, boolean scroll) {
        return inflatePage(context, inflater, container, layoutId, scroll);
    }

    public static View inflateChildView(Context context, LayoutInflater inflater, ViewGroup container, int layoutId, boolean scroll) {
        return inflatePage(context, inflater, container, layoutId, scroll);
    }

    /**
     * A frame holding one centred label with the text of textRes; the frame gets id, so a click
     * handler can tell the slots apart.
     */
    public static FrameLayout createSlot(Context context, int textRes, int id) {
        FrameLayout frame = new FrameLayout(context);
        frame.setId(id);
        TextView label = new TextView(context);
        label.setText(textRes);
        label.setGravity(Gravity.CENTER);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        frame.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        return frame;
    }

    public static FrameLayout inflateFrame(Context context, int textRes, int id) {
        return createSlot(context, textRes, id);
    }

    /** A full-width horizontal row heightDp high, padded by paddingDp on each side. */
    public static LinearLayout createRow(Context context, int heightDp, int paddingDp) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(context, heightDp)));
        int padding = dpToPx(context, paddingDp);
        row.setPadding(padding, padding, padding, padding);
        return row;
    }

    public static LinearLayout newRow(Context context, int heightDp, int paddingDp) {
        return createRow(context, heightDp, paddingDp);
    }

    /** A one-pixel full-width line in the theme's divider colour. */
    public static LinearLayout createDivider(Context context) {
        LinearLayout line = new LinearLayout(context);
        line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        line.setBackgroundColor(dividerColor);
        return line;
    }

    public static View divider(Context context) {
        return createDivider(context);
    }

    public static View createSeparator(Context context) {
        return createDivider(context);
    }

    public static View createTopDivider(Context context) {
        return createDivider(context);
    }

    public static View createBottomDivider(Context context) {
        return createDivider(context);
    }

    /** Appends a divider line to parent. */
    public static void addDivider(Context context, ViewGroup parent) {
        parent.addView(createDivider(context));
    }

    /** Empty vertical space between two sections. */
    public static View createSpacer(Context context) {
        View spacer = new View(context);
        spacer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(context, 16.0f)));
        return spacer;
    }

    public static View createEmptyView(Context context) {
        return createSpacer(context);
    }

    /** An empty band that opens a new section of a list. */
    public static LinearLayout createSectionHeader(Context context) {
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(context, 32.0f)));
        return header;
    }

    /** Lays out and redraws view after its children changed. */
    public static void invalidateView(Context context, View view) {
        view.requestLayout();
        view.invalidate();
    }

    /** Sets text on view: the string of textRes when it is a resource id, else text. */
    public static void setText(Context context, TextView view, int textRes, CharSequence text) {
        view.setText(textRes > 0 ? context.getText(textRes) : text);
    }

    // ---------------------------------------------------------------------------------------
    // Strings and resources
    // ---------------------------------------------------------------------------------------

    /** The string of resId. */
    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    public static String getStringRes(Context context, int resId) {
        return getString(context, resId);
    }

    public static String getResString(Context context, int resId) {
        return getString(context, resId);
    }

    public static String localized(Context context, int resId) {
        return getString(context, resId);
    }

    public static String localizedString(Context context, int resId) {
        return getString(context, resId);
    }

    public static String loadString(Context context, int resId) {
        return getString(context, resId);
    }

    public static String string(Context context, int resId) {
        return getString(context, resId);
    }

    public static String resolveString(Context context, int resId) {
        return getString(context, resId);
    }

    public static String getText(Context context, int resId) {
        return getString(context, resId);
    }

    /** The string of a message id, or null for id 0. */
    public static String toMessage(Context context, int resId) {
        return resId != 0 ? getString(context, resId) : null;
    }

    /** The value under key in a config map as text, or null when the key is absent. */
    public static String getString(Map map, String key) {
        Object value = map != null ? map.get(key) : null;
        return value != null ? value.toString() : null;
    }

    /** The string of resId with args filled in. */
    public static String formatString(Context context, int resId, Object... args) {
        return context.getString(resId, args);
    }

    public static String getFormattedString(Context context, int resId, Object... args) {
        return formatString(context, resId, args);
    }

    public static String getFormatted(Context context, int resId, Object... args) {
        return formatString(context, resId, args);
    }

    public static String formatText(Context context, int resId, Object... args) {
        return formatString(context, resId, args);
    }

    public static String buildTitle(Context context, int resId, Object... args) {
        return formatString(context, resId, args);
    }

    public static String getPlural(Context context, int resId, Object... args) {
        return formatString(context, resId, args);
    }

    public static String getQuantityString(Context context, int resId, Object... args) {
        return formatString(context, resId, args);
    }

    /**
     * The string resource called name, or fallback when the app has none. The lookup is by name,
     * so vendor builds may override a text without a code change.
     */
    public static String lookupString(Context context, String name, String fallback) {
        if (context == null || name == null) {
            return fallback;
        }
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : fallback;
    }

    public static String stringByName(Context context, String name, String fallback) {
        return lookupString(context, name, fallback);
    }

    public static String getStringOrDefault(Context context, String name, String fallback) {
        return lookupString(context, name, fallback);
    }

    public static String getConfigString(Context context, String name, String fallback) {
        return lookupString(context, name, fallback);
    }

    /** The name of group n from the string table ("group_n"), or null when there is none. */
    public static String resolveIndexed(Context context, int n) {
        return lookupString(context, "group_" + n, null);
    }

    /** A count written in the digits of the app's current locale. */
    public static String formatCount(int count, Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return java.text.NumberFormat.getIntegerInstance(locale).format(count);
    }

    public static int getColor(Context context, int colorId) {
        return context.getResources().getColor(colorId, context.getTheme());
    }

    public static int color(Context context, int colorId) {
        return getColor(context, colorId);
    }

    public static int resolveColor(Context context, int colorId) {
        return getColor(context, colorId);
    }

    public static int getAttrColor(Context context, int colorId) {
        return getColor(context, colorId);
    }

    public static float getDimension(Context context, int dimenId) {
        return context.getResources().getDimension(dimenId);
    }

    public static int getDimensionPixels(Context context, int dimenId) {
        return context.getResources().getDimensionPixelSize(dimenId);
    }

    public static int getDimensionPx(Context context, int dimenId) {
        return context.getResources().getDimensionPixelSize(dimenId);
    }

    /** dp converted to whole pixels, rounded. */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    // ---------------------------------------------------------------------------------------
    // Drawables and icons
    // ---------------------------------------------------------------------------------------

    public static Drawable getDrawable(Resources resources, int drawableId) {
        return resources.getDrawable(drawableId, null);
    }

    public static Drawable getDrawable(Context context, int drawableId) {
        return context.getResources().getDrawable(drawableId, context.getTheme());
    }

    public static Drawable getDrawable(int drawableId, Context context) {
        return getDrawable(context, drawableId);
    }

    public static Drawable loadDrawable(Resources resources, int drawableId) {
        return getDrawable(resources, drawableId);
    }

    public static Drawable drawableFromResources(Resources resources, int drawableId) {
        return getDrawable(resources, drawableId);
    }

    public static Drawable loadResourceIcon(Resources resources, int drawableId) {
        return getDrawable(resources, drawableId);
    }

    public static Drawable loadIcon(int drawableId, Context context) {
        return getDrawable(context, drawableId);
    }

    /** A private copy of the drawable tinted with the theme's icon colour. */
    public static Drawable tintedDrawable(Context context, int drawableId) {
        Drawable drawable = getDrawable(context, drawableId).mutate();
        drawable.setColorFilter(iconFilter);
        return drawable;
    }

    /** Tints an image view with the theme's icon colour. */
    public static void tintIcon(Context context, ImageView view) {
        view.setColorFilter(iconFilter);
    }

    public static void applyEmptyIcon(Context context, ImageView view) {
        tintIcon(context, view);
    }

    /** Shows the drawable in view, tinted with the colour resource colorId. */
    public static void setTintedImage(Context context, ImageView view, int drawableId, int colorId) {
        Drawable drawable = getDrawable(context, drawableId).mutate();
        drawable.setColorFilter(getColor(context, colorId), PorterDuff.Mode.SRC_IN);
        view.setImageDrawable(drawable);
    }

    public static void applyIconTint(Context context, ImageView view, int drawableId, int colorId) {
        setTintedImage(context, view, drawableId, colorId);
    }

    /** Shows the app logo in view. */
    public static void applyLogo(Context context, ImageView view) {
        view.setImageDrawable(context.getApplicationInfo().loadIcon(context.getPackageManager()));
    }

    // ---------------------------------------------------------------------------------------
    // Text fields and text checks
    // ---------------------------------------------------------------------------------------

    /** The text of a field as a String; an empty field gives "". */
    public static String textOf(TextView field) {
        CharSequence text = field != null ? field.getText() : null;
        return text != null ? text.toString() : "";
    }

    public static String text(TextView field) {
        return textOf(field);
    }

    public static String getText(TextView field) {
        return textOf(field);
    }

    public static String getTextString(TextView field) {
        return textOf(field);
    }

    /** The text of a field without leading and trailing blanks. */
    public static String getTrimmedText(TextView field) {
        return textOf(field).trim();
    }

    /** True when s holds at least one non-blank character. */
    public static boolean hasText(String s) {
        return s != null && s.trim().length() > 0;
    }

    public static boolean isNotBlank(String s) {
        return hasText(s);
    }

    public static boolean isBlank(String s) {
        return !hasText(s);
    }

    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** s, or fallback when s is null or blank. */
    public static String orDefault(String s, String fallback) {
        return hasText(s) ? s : fallback;
    }

    /**
     * True for a code point the cloud and the units cannot store: emoji and other pictographs
     * (symbols outside the basic plane or of type "other symbol"), control characters and
     * unpaired surrogates.
     */
    private static boolean isInvalidCodePoint(int cp) {
        if (Character.isSupplementaryCodePoint(cp)) {
            return true;
        }
        if (Character.isSurrogate((char) cp)) {
            return true;
        }
        int type = Character.getType(cp);
        return type == Character.OTHER_SYMBOL || type == Character.CONTROL && cp != '\n' && cp != '\t';
    }

    /** True when s holds a character that isInvalidCodePoint rejects. */
    public static boolean hasInvalidChars(String s) {
        if (s == null) {
            return false;
        }
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            if (isInvalidCodePoint(cp)) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }

    public static boolean hasInvalidCharacters(String s) {
        return hasInvalidChars(s);
    }

    public static boolean containsEmoji(String s) {
        return hasInvalidChars(s);
    }

    public static boolean hasEmoji(String s) {
        return hasInvalidChars(s);
    }

    public static boolean needsEscape(String s) {
        return hasInvalidChars(s);
    }

    public static boolean needsCleanup(String s) {
        return hasInvalidChars(s);
    }

    public static boolean isInvalidPassword(String s) {
        return hasInvalidChars(s);
    }

    /** s with every rejected character replaced by replacement. */
    public static String replaceInvalidChars(String s, String replacement) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            if (isInvalidCodePoint(cp)) {
                sb.append(replacement);
            } else {
                sb.appendCodePoint(cp);
            }
            i += Character.charCount(cp);
        }
        return sb.toString();
    }

    public static String replaceInvalid(String s, String replacement) {
        return replaceInvalidChars(s, replacement);
    }

    public static String cleanUp(String s, String replacement) {
        return replaceInvalidChars(s, replacement);
    }

    /** A non-blank text without rejected characters. */
    public static boolean isValid(String s) {
        return hasText(s) && !hasInvalidChars(s);
    }

    public static boolean isValidName(String s) {
        return isValid(s);
    }

    public static boolean isValidUserName(String s) {
        return isValid(s);
    }

    public static boolean isValidEmail(String s) {
        return s != null && Patterns.EMAIL_ADDRESS.matcher(s.trim()).matches();
    }

    /** Printable ASCII only, trimmed: DALI text fields are padded with 0x00 or 0xFF. */
    public static String cleanName(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= 0x20 && c < 0x7f) {
                sb.append(c);
            }
        }
        return sb.toString().trim();
    }

    /** Serials of Cascade controllers: "C" and three digits, as in "C030...". */
    public static boolean isCascade(String serial) {
        return serial != null && serial.length() >= 4 && serial.charAt(0) == 'C'
                && Character.isDigit(serial.charAt(1)) && Character.isDigit(serial.charAt(2)) && Character.isDigit(serial.charAt(3));
    }

    /** A fixture style option that asks for its section to be hidden. */
    public static boolean isHiddenStyle(String style) {
        return style != null && style.contains("hidden");
    }

    /** The language name as shown in its own locale, starting with a capital letter. */
    public static String formatLocaleName(String name, Locale locale) {
        if (name == null || name.isEmpty()) {
            return name;
        }
        return name.substring(0, 1).toUpperCase(locale) + name.substring(1);
    }

    /** A key the cloud answers as hex text (unpair, restore), as the bytes a unit is sent. */
    public static byte[] asString(CharSequence value) {
        return value != null ? hexToBytes(value.toString()) : null;
    }

    public static String toDisplayString(Object value) {
        if (value instanceof byte[]) {
            return toHex((byte[]) value);
        }
        return String.valueOf(value);
    }

    public static String describe(Object value) {
        return toDisplayString(value);
    }

    public static String describe(byte[] value) {
        return value != null ? toHex(value) : "null";
    }

    public static String toLogString(byte[] body) {
        return body != null ? new String(body, StandardCharsets.UTF_8) : "null";
    }

    /** "prefix" followed by value, or "" when value is null. */
    public static String withPrefix(String prefix, Object value) {
        return value != null ? prefix + value : "";
    }

    // ---------------------------------------------------------------------------------------
    // Values read from settings, maps and JSON
    // ---------------------------------------------------------------------------------------

    /** True for Boolean.TRUE, a non-zero number, or "true", "yes", "on" or "1". */
    public static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        if (value instanceof String) {
            String s = ((String) value).trim();
            return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("on") || s.equals("1");
        }
        return false;
    }

    public static boolean toBoolean(int value) {
        return value != 0;
    }

    public static boolean asBoolean(Object value) {
        return toBoolean(value);
    }

    public static boolean isTrue(Object value) {
        return toBoolean(value);
    }

    /** The value as an int; numbers are truncated, text is parsed, anything else gives 0. */
    public static int toInt(Object value) {
        return (int) toLong(value);
    }

    public static long toLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        if (value instanceof String) {
            try {
                return (long) Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    public static long toLongValue(Object value) {
        return toLong(value);
    }

    public static double toNumber(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String) {
            try {
                return Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /** A whole number from a stored value; fractions are cut off. */
    public static long parseNumber(Object value) {
        return toLong(value);
    }

    public static float toFloat(Object value) {
        return (float) toNumber(value);
    }

    public static float toFloat(double value) {
        return (float) value;
    }

    public static float parseFloat(String s) {
        return (float) toNumber(s);
    }

    /**
     * The value stored under key in json converted to type, or fallback when json is null or the
     * key is missing or holds a value that cannot be converted.
     */
    public static <T> T getTyped(JSONObject json, String key, T fallback, Class<T> type) {
        if (json == null || key == null) {
            return fallback;
        }
        Object value = json.opt(key);
        if (value == null || value == JSONObject.NULL) {
            return fallback;
        }
        if (type.isInstance(value)) {
            return type.cast(value);
        }
        if (type == Integer.class) {
            if (value instanceof Number) {
                return type.cast(((Number) value).intValue());
            }
            if (value instanceof Boolean) {
                return type.cast((Boolean) value ? 1 : 0);
            }
            if (value instanceof String) {
                try {
                    return type.cast(Integer.parseInt(((String) value).trim()));
                } catch (NumberFormatException e) {
                    return fallback;
                }
            }
        } else if (type == Long.class) {
            if (value instanceof Number) {
                return type.cast(((Number) value).longValue());
            }
        } else if (type == Double.class) {
            if (value instanceof Number) {
                return type.cast(((Number) value).doubleValue());
            }
        } else if (type == Float.class) {
            if (value instanceof Number) {
                return type.cast(((Number) value).floatValue());
            }
        } else if (type == Boolean.class) {
            return type.cast(toBoolean(value));
        } else if (type == String.class) {
            return type.cast(value.toString());
        }
        return fallback;
    }

    public static <T> T getTypedParam(JSONObject json, String key, T fallback, Class<T> type) {
        return getTyped(json, key, fallback, type);
    }

    public static <T> T getJsonValue(JSONObject json, String key, T fallback, Class<T> type) {
        return getTyped(json, key, fallback, type);
    }

    public static <T> T optValue(JSONObject json, String key, T fallback, Class<T> type) {
        return getTyped(json, key, fallback, type);
    }

    public static <T> T readValue(JSONObject json, String key, T fallback, Class<T> type) {
        return getTyped(json, key, fallback, type);
    }

    public static <T> T getParameter(JSONObject json, String key, T fallback, Class<T> type) {
        return getTyped(json, key, fallback, type);
    }

    public static <T> T optJson(JSONObject json, String key, T fallback, Class<T> type) {
        return getTyped(json, key, fallback, type);
    }

    /** Stores value under key; a null value removes the key. Nothing happens without json. */
    public static void putValue(JSONObject json, String key, Object value) {
        if (json == null || key == null) {
            return;
        }
        if (value == null) {
            json.remove(key);
            return;
        }
        try {
            json.put(key, value);
        } catch (JSONException e) {
            DeviceLog.error("putValue " + key + " " + e, e);
        }
    }

    public static void putJson(JSONObject json, String key, Object value) {
        putValue(json, key, value);
    }

    /**
     * A new object with the keys of every given object; a later object wins over an earlier one.
     * Null objects are skipped, and with no object at all the result is null.
     */
    public static JSONObject mergeJson(JSONObject... objects) {
        JSONObject result = null;
        if (objects == null) {
            return null;
        }
        for (JSONObject object : objects) {
            if (object == null) {
                continue;
            }
            if (result == null) {
                result = new JSONObject();
            }
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                try {
                    result.put(name, object.opt(name));
                } catch (JSONException e) {
                    DeviceLog.error("mergeJson " + name + " " + e, e);
                }
            }
        }
        return result;
    }

    public static JSONObject merge(JSONObject first, JSONObject second) {
        return mergeJson(first, second);
    }

    /**
     * Removes the keys that hold the "[null]" marker (or JSON null): a merged-in "[null]" clears
     * the value it replaces. Returns json.
     */
    public static JSONObject cleanJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        ArrayList<String> cleared = new ArrayList<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String name = keys.next();
            Object value = json.opt(name);
            if (value == JSONObject.NULL || "[null]".equals(value)) {
                cleared.add(name);
            }
        }
        for (String name : cleared) {
            json.remove(name);
        }
        return json;
    }

    public static void cleanJsonObject(JSONObject json) {
        cleanJson(json);
    }

    /** Deep comparison of two JSON values; two nulls are equal, key order does not matter. */
    public static boolean jsonEquals(Object a, Object b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null || a == JSONObject.NULL || b == JSONObject.NULL) {
            return false;
        }
        if (a instanceof JSONObject && b instanceof JSONObject) {
            JSONObject x = (JSONObject) a;
            JSONObject y = (JSONObject) b;
            if (x.length() != y.length()) {
                return false;
            }
            Iterator<String> keys = x.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                if (!y.has(name) || !jsonEquals(x.opt(name), y.opt(name))) {
                    return false;
                }
            }
            return true;
        }
        if (a instanceof JSONArray && b instanceof JSONArray) {
            JSONArray x = (JSONArray) a;
            JSONArray y = (JSONArray) b;
            if (x.length() != y.length()) {
                return false;
            }
            for (int i = 0; i < x.length(); i++) {
                if (!jsonEquals(x.opt(i), y.opt(i))) {
                    return false;
                }
            }
            return true;
        }
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a.equals(b);
    }

    /** A fixture's config as the string map that Unit.applyConfig reads. */
    public static HashMap toConfig(JSONObject json) {
        HashMap map = new HashMap();
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                map.put(name, json.optString(name));
            }
        }
        return map;
    }

    // ---------------------------------------------------------------------------------------
    // Lists
    // ---------------------------------------------------------------------------------------

    /**
     * Compares two lists. With ordered the elements must match position by position; without it
     * the lists must hold the same elements in any order. Null lists count as empty.
     */
    public static boolean equalLists(List a, List b, boolean ordered) {
        List x = a != null ? a : Collections.emptyList();
        List y = b != null ? b : Collections.emptyList();
        if (x.size() != y.size()) {
            return false;
        }
        if (ordered) {
            return x.equals(y);
        }
        ArrayList rest = new ArrayList(y);
        for (Object item : x) {
            if (!rest.remove(item)) {
                return false;
            }
        }
        return true;
    }

    public static boolean listEquals(List a, List b, boolean ordered) {
        return equalLists(a, b, ordered);
    }

    public static boolean listsEqual(List a, List b, boolean ordered) {
        return equalLists(a, b, ordered);
    }

    public static boolean sceneRefsEqual(List a, List b, boolean ordered) {
        return equalLists(a, b, ordered);
    }

    /** Moves the item at from to position to, shifting the items between. */
    /**
     * Moves an item of the list; items with an index (cells, photos, scenes) then take the
     * indexes the list held, in their new order, so the move is kept in the model.
     */
    public static void moveItem(List list, int from, int to) {
        if (list == null || from < 0 || from >= list.size() || to < 0 || to >= list.size() || from == to) {
            return;
        }
        ArrayList<Integer> places = new ArrayList<>();
        for (Object item : list) {
            if (item instanceof app.model.IndexedItem) {
                places.add(((app.model.IndexedItem) item).getIndex());
            }
        }
        list.add(to, list.remove(from));
        if (places.size() == list.size()) {
            Collections.sort(places);
            for (int i = 0; i < list.size(); i++) {
                ((app.model.IndexedItem) list.get(i)).setIndex(places.get(i), true);
            }
        }
    }

    /** Moves the item, then numbers the list's indexed items (scenes) in their new order. */
    public static void moveItems(List list, int from, int to) {
        moveItem(list, from, to);
        for (int i = 0; list != null && i < list.size(); i++) {
            if (list.get(i) instanceof app.model.IndexedItem) {
                ((app.model.IndexedItem) list.get(i)).setIndex(i, true);
            }
        }
    }

    /** A copy of the items (a cell's children) in the order of their index. */
    public static ArrayList toList(Collection items) {
        ArrayList list = items != null ? new ArrayList(items) : new ArrayList();
        Collections.sort(list, (Comparator<Object>) (a, b) -> Integer.compare(((app.model.IndexedItem) a).getIndex(), ((app.model.IndexedItem) b).getIndex()));
        return list;
    }

    /** A copy of the items ordered by their index. */
    public static ArrayList sorted(Collection items) {
        return toList(items);
    }

    public static ArrayList orderScenes(Collection scenes) {
        return sorted(scenes);
    }

    /** Adds the groups of the unit's network to candidates. */
    public static void addGroups(ArrayList candidates, app.model.Unit unit) {
        model.Network2 network = unit != null ? unit.context : null;
        app.model.Cell root = network != null ? network.grid : null;
        if (root != null) {
            candidates.addAll(root.groups());
        }
    }

    /** Adds the units of the unit's network to items. */
    public static void collectUnits(ArrayList items, app.model.Unit unit) {
        model.Network2 network = unit != null ? unit.context : null;
        if (network != null) {
            items.addAll(network.getUnits());
        }
    }

    // ---------------------------------------------------------------------------------------
    // Numbers
    // ---------------------------------------------------------------------------------------

    /** value limited to the range 0 to 1. */
    public static float clamp(float value) {
        return Math.max(0.0f, Math.min(1.0f, value));
    }

    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /** value limited to min..max; a value that is not a number becomes fallback. */
    public static float clamp(float value, float min, float max, float fallback) {
        if (Float.isNaN(value)) {
            return fallback;
        }
        return Math.max(min, Math.min(max, value));
    }

    public static int bound(int value, int min, int max) {
        return clamp(value, min, max);
    }

    public static float clamp01(float value) {
        return clamp(value);
    }

    public static float clampUnit(float value) {
        return clamp(value);
    }

    public static float clampLevel(float value) {
        return clamp(value);
    }

    public static float normalize(float value) {
        return clamp(value);
    }

    public static float toUnit(float value) {
        return clamp(value);
    }

    public static float toLevel(float value) {
        return clamp(value);
    }

    public static float normalizeLevel(float value) {
        return clamp(value);
    }

    /** s as a number in radix; blank or malformed text gives 0. */
    public static int parseInt(String s, int radix) {
        if (s == null) {
            return 0;
        }
        try {
            return Integer.parseInt(s.trim(), radix);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int parseDecimal(String s, int radix) {
        return parseInt(s, radix);
    }

    public static int parseDigits(String s, int radix) {
        return parseInt(s, radix);
    }

    public static int parseId(String s, int radix) {
        return parseInt(s, radix);
    }

    public static int parseInteger(String s, int radix) {
        return parseInt(s, radix);
    }

    /** A stored attribute (number or decimal text) as a long; anything else gives 0. */
    public static long parseLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value == null) {
            return 0;
        }
        try {
            return Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A level as a fraction of full: "50%" and "0.5" both give 0.5. */
    public static float parseLevel(String s) {
        if (s == null) {
            return 0.0f;
        }
        String text = s.trim();
        boolean percent = text.endsWith("%");
        if (percent) {
            text = text.substring(0, text.length() - 1).trim();
        }
        float value;
        try {
            value = Float.parseFloat(text);
        } catch (NumberFormatException e) {
            return 0.0f;
        }
        return clamp(percent ? value / 100.0f : value);
    }

    /** A stored time in ms; a missing value sorts last. */
    public static long parseTimestamp(Object value) {
        if (value == null) {
            return Long.MAX_VALUE;
        }
        return toLong(value);
    }

    /** Coordinates compare at one decimal: 60.17 and 60.2 are the same place. */
    public static long roundCoordinate(double degrees) {
        return Math.round(degrees * 10.0);
    }

    /** Degrees in the fixed-point form the units take: 1e-7 degree steps. */
    public static long scaleCoordinate(double degrees) {
        return Math.round(degrees * 1.0E7);
    }

    /** A colour temperature in mired converted to kelvin. */
    public static int toKelvins(int mired) {
        return mired > 0 ? Math.round(1000000.0f / mired) : 0;
    }

    /**
     * Four 2-bit positions packed into one byte, first position in the lowest bits: (1, 0, 3, 2)
     * gives 0b10_11_00_01.
     */
    public static int rotate4(int a, int b, int c, int d) {
        return (a & 3) | (b & 3) << 2 | (c & 3) << 4 | (d & 3) << 6;
    }

    // ---------------------------------------------------------------------------------------
    // Bytes and hex
    // ---------------------------------------------------------------------------------------

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** Two lower-case hex digits per byte; null gives "". */
    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = HEX[bytes[i] >> 4 & 0xf];
            out[i * 2 + 1] = HEX[bytes[i] & 0xf];
        }
        return new String(out);
    }

    public static String bytesToHex(byte[] bytes) {
        return toHex(bytes);
    }

    public static String hexString(byte[] bytes) {
        return toHex(bytes);
    }

    public static String toHexString(byte[] bytes) {
        return toHex(bytes);
    }

    public static String formatBytes(byte[] bytes) {
        return toHex(bytes);
    }

    public static String encodeBytes(byte[] bytes) {
        return toHex(bytes);
    }

    public static String encodeKey(byte[] bytes) {
        return toHex(bytes);
    }

    /** The connection hash as text, as the cloud takes it in a query. */
    public static String hashOf(byte[] hash) {
        return toHex(hash);
    }

    /** Bytes as their hex digits separated by blanks, for logs. */
    public static String describeBytes(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(HEX[bytes[i] >> 4 & 0xf]).append(HEX[bytes[i] & 0xf]);
        }
        return sb.toString();
    }

    /** A byte[] attribute turned into a value that equals() compares by content. */
    public static Object bytesToValue(byte[] bytes) {
        return toHex(bytes);
    }

    /**
     * Hex text to bytes; blanks, ':' and '-' between digits are skipped. null gives null, and
     * malformed text gives null too.
     */
    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        StringBuilder digits = new StringBuilder(hex.length());
        for (int i = 0; i < hex.length(); i++) {
            char c = hex.charAt(i);
            if (c != ' ' && c != ':' && c != '-') {
                digits.append(c);
            }
        }
        if (digits.length() % 2 != 0) {
            return null;
        }
        byte[] out = new byte[digits.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(digits.charAt(i * 2), 16);
            int lo = Character.digit(digits.charAt(i * 2 + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            out[i] = (byte) (hi << 4 | lo);
        }
        return out;
    }

    public static byte[] fromHex(String hex) {
        return hexToBytes(hex);
    }

    public static byte[] decodeHex(String hex) {
        return hexToBytes(hex);
    }

    public static byte[] parseHex(String hex) {
        return hexToBytes(hex);
    }

    public static byte[] parseBytes(String hex) {
        return hexToBytes(hex);
    }

    public static byte[] decodeBytes(String hex) {
        return hexToBytes(hex);
    }

    public static byte[] decodeKey(String hex) {
        return hexToBytes(hex);
    }

    /** The network's id bytes from its hex uuid. */
    public static byte[] deriveBytes(String uuid) {
        byte[] bytes = hexToBytes(uuid);
        return bytes != null ? bytes : EMPTY;
    }

    public static byte[] copyBytes(byte[] bytes) {
        return bytes != null ? bytes.clone() : null;
    }

    public static byte[] randomBytes(int count) {
        byte[] out = new byte[count];
        random.nextBytes(out);
        return out;
    }

    /** length bytes from offset as an unsigned big-endian number, as DALI memory banks hold it. */
    public static long readUnsigned(byte[] bytes, int offset, int length) {
        long value = 0;
        for (int i = 0; i < length; i++) {
            value = value << 8 | bytes[offset + i] & 0xff;
        }
        return value;
    }

    public static long readLong(byte[] bytes, int offset, int length) {
        return readUnsigned(bytes, offset, length);
    }

    /** All bytes as one big-endian number; at most the last eight count. */
    public static long bytesToLong(byte[] bytes) {
        return bytes != null ? readUnsigned(bytes, 0, bytes.length) : 0;
    }

    /** Writes value big-endian into the four bytes from offset. */
    public static void writeInt(byte[] bytes, int offset, int value) {
        bytes[offset] = (byte) (value >> 24);
        bytes[offset + 1] = (byte) (value >> 16);
        bytes[offset + 2] = (byte) (value >> 8);
        bytes[offset + 3] = (byte) value;
    }

    /** A packet counter, little-endian as SecureConnection reads it back. */
    public static void putInt(byte[] bytes, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            bytes[offset + i] = (byte) (value >> (8 * i));
        }
    }

    /** The block counter of a CTR nonce, big-endian from offset. */
    public static void setCounter(byte[] nonce, int offset, int counter) {
        writeInt(nonce, offset, counter);
    }

    /**
     * Zeroes the length bytes that end just before end: with a serial at 11..18 whose low half
     * was written at 15, clearRange(b, 15, 4) clears the high half at 11..14.
     */
    public static void clearRange(byte[] bytes, int end, int length) {
        Arrays.fill(bytes, Math.max(0, end - length), end, (byte) 0);
    }

    /** Reverses length bytes from offset in place (little- to big-endian and back). */
    public static void reverseBytes(byte[] bytes, int offset, int length) {
        for (int i = offset, j = offset + length - 1; i < j; i++, j--) {
            byte t = bytes[i];
            bytes[i] = bytes[j];
            bytes[j] = t;
        }
    }

    public static void reverseRange(byte[] bytes, int offset, int length) {
        reverseBytes(bytes, offset, length);
    }

    /** ASCII text of up to length bytes from offset, ending at the first 0 byte. */
    public static String readString(byte[] bytes, int offset, int length) {
        if (bytes == null || offset >= bytes.length) {
            return "";
        }
        int end = Math.min(bytes.length, offset + length);
        int stop = offset;
        while (stop < end && bytes[stop] != 0) {
            stop++;
        }
        return new String(bytes, offset, stop - offset, StandardCharsets.US_ASCII);
    }

    /** CRC-32 of length bytes from offset, as stored in firmware blocks. */
    public static int checksum(byte[] bytes, int offset, int length) {
        CRC32 crc = new CRC32();
        crc.update(bytes, offset, length);
        return (int) crc.getValue();
    }

    /**
     * The low length bits of value, most significant first; a separator other than '\0' is put
     * between groups of four bits.
     */
    public static String toBitString(long value, int length, char separator) {
        StringBuilder sb = new StringBuilder(length + length / 4);
        for (int i = length - 1; i >= 0; i--) {
            sb.append((value >>> i & 1) != 0 ? '1' : '0');
            if (separator != '\0' && i > 0 && i % 4 == 0) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    public static String formatBits(long value, int length, char separator) {
        return toBitString(value, length, separator);
    }

    public static String padLong(long value, int length, char separator) {
        return toBitString(value, length, separator);
    }

    public static String toUnsignedString(long value) {
        return Long.toUnsignedString(value);
    }

    // ---------------------------------------------------------------------------------------
    // Ids, serials and versions
    // ---------------------------------------------------------------------------------------

    public static String toIdString(long value) {
        return Long.toString(value);
    }

    public static String formatNumber(long value) {
        return Long.toString(value);
    }

    public static String formatHex(long value) {
        return Long.toHexString(value).toUpperCase(Locale.US);
    }

    /** A GTIN with its 13 digits, leading zeros kept. */
    public static String formatGtin(long gtin) {
        return String.format(Locale.US, "%013d", gtin);
    }

    public static String formatSerial(String hex) {
        return hex != null ? hex.toUpperCase(Locale.US) : null;
    }

    /** A DALI status byte as two hex digits; a status that is not a number is shown as it is. */
    public static String formatStatus(Object status) {
        if (status instanceof Number) {
            return String.format(Locale.US, "%02X", ((Number) status).intValue() & 0xff);
        }
        return String.valueOf(status);
    }

    public static String formatVersion(int version) {
        return Integer.toString(version);
    }

    /** A release date "yyyymmdd" as "yyyy-mm-dd"; other text is returned as it is. */
    public static String formatVersion(String version) {
        if (version != null && version.length() == 8 && TextUtils.isDigitsOnly(version)) {
            return version.substring(0, 4) + "-" + version.substring(4, 6) + "-" + version.substring(6);
        }
        return version;
    }

    public static String formatDate(String date) {
        return formatVersion(date);
    }

    public static String formatFirmware(int version) {
        return formatVersion(version);
    }

    public static String formatFirmwareVersion(int version) {
        return formatVersion(version);
    }

    public static String versionLabel(int version) {
        return formatVersion(version);
    }

    /** A package version (16 bits) as text. */
    public static String versionString(int version) {
        return Integer.toString(version & 0xffff);
    }

    /** The grade's label: the same strings FirmwarePackage.describe uses. */
    private static String gradeLabel(Context context, FirmwareGrade grade) {
        return getString(context, grade == FirmwareGrade.FirmwareGradeRegular ? 2131820976 : 2131820974);
    }

    /** "grade/version" for firmware of the given grade and variant. */
    public static String formatGrade(Context context, FirmwareGrade grade, FirmwareVariant variant, int version) {
        return gradeLabel(context, grade) + "/" + versionString(version);
    }

    public static String firmwareLabel(Context context, FirmwareGrade grade, FirmwareVariant variant, int version) {
        return formatGrade(context, grade, variant, version);
    }

    public static String formatFirmwareVersion(Context context, FirmwareGrade grade, FirmwareVariant variant, int version) {
        return formatGrade(context, grade, variant, version);
    }

    /** "grade/version (build)" */
    public static String formatFirmware(Context context, FirmwareGrade grade, int build, int version) {
        return gradeLabel(context, grade) + "/" + formatVersion(version) + " (" + build + ")";
    }

    /** nRF52 firmware: "version (branch.revision)". */
    public static String formatNrfFirmware(Context context, int branch, int revision, int version) {
        return formatVersion(version) + " (" + branch + "." + revision + ")";
    }

    /** The 16-bit grade code of an extended upgrade, for logs. */
    public static String describeUpgrade(int grade) {
        return String.format(Locale.US, "0x%04X", grade & 0xffff);
    }

    // ---------------------------------------------------------------------------------------
    // Durations
    // ---------------------------------------------------------------------------------------

    /**
     * seconds as "h:mm:ss", or "m:ss" below an hour. Zero or less gives zeroText when one is
     * given.
     */
    public static String formatDuration(String zeroText, int seconds) {
        if (seconds <= 0 && zeroText != null) {
            return zeroText;
        }
        int s = Math.max(0, seconds);
        int hours = s / 3600;
        int minutes = s / 60 % 60;
        int secs = s % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%d:%02d", minutes, secs);
    }

    public static String formatValue(String zeroText, int seconds) {
        return formatDuration(zeroText, seconds);
    }

    public static String formatInterval(String zeroText, int seconds) {
        return formatDuration(zeroText, seconds);
    }

    /** A fraction as a whole percentage: 0.25 gives "25 %". */
    public static String formatProgress(float fraction) {
        return Math.round(fraction * 100.0f) + " %";
    }

    // ---------------------------------------------------------------------------------------
    // Colour
    // ---------------------------------------------------------------------------------------

    /** Linear light to sRGB gamma, as a display shows it. */
    public static float toGamma(float linear) {
        return linear <= 0.0031308f ? 12.92f * linear : (float) (1.055 * Math.pow(linear, 1.0 / 2.4) - 0.055);
    }

    /** sRGB gamma to linear light; the inverse of toGamma. */
    private static float fromGamma(float value) {
        return value <= 0.04045f ? value / 12.92f : (float) Math.pow((value + 0.055) / 1.055, 2.4);
    }

    /**
     * The CIE xy chromaticity of an RGB colour, with the same primaries Fixture uses to turn xy
     * back into RGB. A point outside the gamut of the lamp (when one is known) is moved onto it.
     */
    public static void rgbToXy(PointF out, int color, JSONArray gamut) {
        float r = fromGamma(Color.red(color) / 255.0f);
        float g = fromGamma(Color.green(color) / 255.0f);
        float b = fromGamma(Color.blue(color) / 255.0f);
        float bigX = 0.49f * r + 0.31f * g + 0.2f * b;
        float bigY = 0.17697f * r + 0.8124f * g + 0.01063f * b;
        float bigZ = 0.01f * g + 0.99f * b;
        float sum = bigX + bigY + bigZ;
        if (sum <= 0.0f) {
            // Black has no chromaticity; the white point keeps the lamp's colour neutral.
            out.set(0.3127f, 0.329f);
        } else {
            out.set(bigX / sum, bigY / sum);
        }
        PointF[] points = toPoints(gamut);
        if (isOutside(out, points)) {
            clampInto(out, points);
        }
    }

    /** Gives an RGB colour to a scene, which keeps it, or to a light as its xy chromaticity. */
    public static void applyColor(int color, Controllable target) {
        if (target == null) {
            return;
        }
        if (target instanceof app.model.Scene) {
            ((app.model.Scene) target).setArgbColor(color);
            return;
        }
        PointF xy = new PointF();
        rgbToXy(xy, color, null);
        target.setXY(xy.x, xy.y);
    }

    public static void sendColor(int color, Controllable target) {
        applyColor(color, target);
    }

    /** The corners of a gamut given as [[x, y], [x, y], [x, y]], or null without one. */
    public static PointF[] toPoints(JSONArray gamut) {
        if (gamut == null || gamut.length() < 3) {
            return null;
        }
        PointF[] points = new PointF[gamut.length()];
        for (int i = 0; i < points.length; i++) {
            JSONArray corner = gamut.optJSONArray(i);
            if (corner == null || corner.length() < 2) {
                return null;
            }
            points[i] = new PointF((float) corner.optDouble(0), (float) corner.optDouble(1));
        }
        return points;
    }

    /** True when point lies outside the polygon; without a polygon nothing is outside. */
    public static boolean isOutside(PointF point, PointF[] polygon) {
        if (polygon == null || polygon.length < 3) {
            return false;
        }
        boolean inside = false;
        for (int i = 0, j = polygon.length - 1; i < polygon.length; j = i++) {
            PointF a = polygon[i];
            PointF b = polygon[j];
            if ((a.y > point.y) != (b.y > point.y)
                    && point.x < (b.x - a.x) * (point.y - a.y) / (b.y - a.y) + a.x) {
                inside = !inside;
            }
        }
        return !inside;
    }

    /** Moves point to the nearest point on the edges of the polygon. */
    public static void clampInto(PointF point, PointF[] polygon) {
        if (polygon == null || polygon.length < 2) {
            return;
        }
        float bestX = point.x;
        float bestY = point.y;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < polygon.length; i++) {
            PointF a = polygon[i];
            PointF b = polygon[(i + 1) % polygon.length];
            float dx = b.x - a.x;
            float dy = b.y - a.y;
            float lengthSquared = dx * dx + dy * dy;
            float t = lengthSquared == 0.0f ? 0.0f : ((point.x - a.x) * dx + (point.y - a.y) * dy) / lengthSquared;
            t = clamp(t);
            float x = a.x + t * dx;
            float y = a.y + t * dy;
            float distance = (point.x - x) * (point.x - x) + (point.y - y) * (point.y - y);
            if (distance < bestDistance) {
                bestDistance = distance;
                bestX = x;
                bestY = y;
            }
        }
        point.set(bestX, bestY);
    }

    /**
     * The colour of a black body at kelvin (Tanner Helland's fit), scaled by brightness 0..1, as
     * an opaque colour int.
     */
    public static int kelvinToColor(int kelvin, float brightness) {
        double t = Math.max(1000, Math.min(40000, kelvin)) / 100.0;
        double r;
        double g;
        double b;
        if (t <= 66) {
            r = 255;
            g = 99.4708025861 * Math.log(t) - 161.1195681661;
            b = t <= 19 ? 0 : 138.5177312231 * Math.log(t - 10) - 305.0447927307;
        } else {
            r = 329.698727446 * Math.pow(t - 60, -0.1332047592);
            g = 288.1221695283 * Math.pow(t - 60, -0.0755148492);
            b = 255;
        }
        float scale = clamp(brightness);
        return Color.rgb(channel(r * scale), channel(g * scale), channel(b * scale));
    }

    private static int channel(double value) {
        return (int) Math.round(Math.max(0, Math.min(255, value)));
    }

    public static int shade(int kelvin, float brightness) {
        return kelvinToColor(kelvin, brightness);
    }

    // ---------------------------------------------------------------------------------------
    // Bluetooth UUIDs
    // ---------------------------------------------------------------------------------------

    /** The Bluetooth base UUID; 16- and 32-bit UUIDs stand in its first group. */
    private static final String BASE_UUID_TAIL = "-0000-1000-8000-00805f9b34fb";

    /** The first characteristic of the service shares the service UUID up to its last digit. */
    private static final String SERVICE_UUID_PREFIX = "a797c07b-ad57-4402-85ab-ffb3534c4fc";

    /**
     * A 16-bit ("fe4d") or 32-bit UUID expanded on the Bluetooth base UUID; a full UUID is parsed
     * as it is. null gives null.
     */
    public static UUID parseUuid(String uuid) {
        if (uuid == null) {
            return null;
        }
        if (uuid.length() == 4) {
            return UUID.fromString("0000" + uuid + BASE_UUID_TAIL);
        }
        if (uuid.length() == 8) {
            return UUID.fromString(uuid + BASE_UUID_TAIL);
        }
        return UUID.fromString(uuid);
    }

    /** The 16-bit alias UUIDs of legacy units, on the Bluetooth base UUID. */
    public static UUID aliasUuid(String shortUuid) {
        return parseUuid(shortUuid);
    }

    /** A characteristic of the unit service, told apart by the last hex digit ("7" to "a"). */
    public static UUID characteristicUuid(String digit) {
        return UUID.fromString(SERVICE_UUID_PREFIX + digit);
    }

    // ---------------------------------------------------------------------------------------
    // Bitmaps
    // ---------------------------------------------------------------------------------------

    /** bitmap scaled so its longer side is maxSize; smaller bitmaps are kept. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxSize) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int longer = Math.max(width, height);
        if (longer <= maxSize) {
            return bitmap;
        }
        float ratio = (float) maxSize / longer;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * ratio)), Math.max(1, Math.round(height * ratio)), true);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap prepareIcon(Bitmap bitmap, int maxSize) {
        return scaleBitmap(bitmap, maxSize);
    }

    /** Turns a bitmap upright according to its EXIF orientation (2 to 8). */
    public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        Matrix matrix = new Matrix();
        switch (orientation) {
            case 2:
                matrix.setScale(-1, 1);
                break;
            case 3:
                matrix.setRotate(180);
                break;
            case 4:
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            case 5:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case 6:
                matrix.setRotate(90);
                break;
            case 7:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case 8:
                matrix.setRotate(-90);
                break;
            default:
                return bitmap;
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Scales a decoded photo so its shorter side (square) or longer side is size, crops it to a
     * centred square when square is set, and turns it upright.
     */
    private static Bitmap fitBitmap(Bitmap bitmap, int orientation, int size, boolean square) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int side = square ? Math.min(width, height) : Math.max(width, height);
        if (side > size) {
            float ratio = (float) size / side;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * ratio)), Math.max(1, Math.round(height * ratio)), true);
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
        if (square && width != height) {
            int edge = Math.min(width, height);
            bitmap = Bitmap.createBitmap(bitmap, (width - edge) / 2, (height - edge) / 2, edge, edge);
        }
        return orientation > 1 ? rotateBitmap(bitmap, orientation) : bitmap;
    }

    /** Sample size that keeps the decoded image at least twice size on its shorter side. */
    private static int sampleSize(int width, int height, int size) {
        int sample = 1;
        while (Math.min(width, height) / (sample * 2) >= size * 2) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * Decodes a photo file (path, or file when path is null) for display; see fitBitmap. null
     * when there is no file or it cannot be decoded.
     */
    public static Bitmap decodeBitmapFile(String path, File file, int size, boolean square) {
        String source = path != null ? path : file != null ? file.getAbsolutePath() : null;
        if (source == null || !new File(source).exists()) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, size);
        Bitmap bitmap = BitmapFactory.decodeFile(source, options);
        int orientation = 1;
        try {
            orientation = new android.media.ExifInterface(source).getAttributeInt(android.media.ExifInterface.TAG_ORIENTATION, 1);
        } catch (IOException e) {
            DeviceLog.info("decodeBitmapFile no exif " + e);
        }
        return fitBitmap(bitmap, orientation, size, square);
    }

    public static Bitmap loadBitmap(String path, File file, int size, boolean square) {
        return decodeBitmapFile(path, file, size, square);
    }

    public static Bitmap loadBitmapFromFile(String path, File file, int size, boolean square) {
        return decodeBitmapFile(path, file, size, square);
    }

    /** Decodes a picked image; see fitBitmap. null when it cannot be read. */
    public static Bitmap decodeBitmapUri(Context context, Uri uri, int size, boolean square) {
        if (context == null || uri == null) {
            return null;
        }
        try {
            byte[] bytes;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                if (in == null) {
                    return null;
                }
                bytes = readBytes(in);
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, size);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            int orientation = 1;
            try {
                orientation = new android.media.ExifInterface(new java.io.ByteArrayInputStream(bytes)).getAttributeInt(android.media.ExifInterface.TAG_ORIENTATION, 1);
            } catch (IOException e) {
                DeviceLog.info("decodeBitmapUri no exif " + e);
            }
            return fitBitmap(bitmap, orientation, size, square);
        } catch (IOException | SecurityException e) {
            DeviceLog.error("decodeBitmapUri " + uri + " " + e, e);
            return null;
        }
    }

    public static Bitmap loadBitmapFromUri(Context context, Uri uri, int size, boolean square) {
        return decodeBitmapUri(context, uri, size, square);
    }

    /** The bitmap as PNG bytes, or null without a bitmap. */
    public static byte[] toPngBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
            return null;
        }
        return out.toByteArray();
    }

    /** A new empty JPEG file for the camera to write a photo into. */
    public static File createImageFile(Context context) {
        File dir = context.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        try {
            return File.createTempFile("JPEG_" + stamp + "_", ".jpg", dir);
        } catch (IOException e) {
            DeviceLog.error("createImageFile " + e, e);
            return null;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Files
    // ---------------------------------------------------------------------------------------

    /** Everything left in the stream; the stream is closed. */
    public static byte[] readBytes(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                out.write(chunk, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** The content of file, or null when it is missing or cannot be read. */
    public static byte[] readBytes(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            return readBytes(new FileInputStream(file));
        } catch (IOException e) {
            DeviceLog.error("readBytes " + file + " " + e, e);
            return null;
        }
    }

    public static byte[] readFile(File file) {
        return readBytes(file);
    }

    public static byte[] readFileBytes(File file) {
        return readBytes(file);
    }

    /** Replaces the content of file with data; false when it cannot be written. */
    public static boolean writeFile(File file, byte[] data) {
        if (file == null || data == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            DeviceLog.error("writeFile " + file + " " + e, e);
            return false;
        }
    }

    /** Copies the stream into file and closes it; false when nothing could be copied. */
    public static boolean copyToFile(File file, InputStream in) {
        if (file == null || in == null) {
            return false;
        }
        try {
            return writeFile(file, readBytes(in));
        } catch (IOException e) {
            DeviceLog.error("copyToFile " + file + " " + e, e);
            return false;
        }
    }

    /** The JSON object stored in file, or null when it is missing or not a JSON object. */
    public static JSONObject readJson(File file) {
        byte[] content = readBytes(file);
        if (content == null) {
            return null;
        }
        try {
            return new JSONObject(new String(content, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            DeviceLog.error("readJson " + file + " " + e, e);
            return null;
        }
    }

    public static JSONObject readJsonFile(File file) {
        return readJson(file);
    }

    public static boolean writeJson(File file, JSONObject json) {
        if (json == null) {
            return false;
        }
        return writeFile(file, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static boolean writeJsonFile(File file, JSONObject json) {
        return writeJson(file, json);
    }

    public static boolean saveJson(File file, JSONObject json) {
        return writeJson(file, json);
    }

    public static boolean deleteFile(File file) {
        return file != null && file.delete();
    }

    /** Deletes file, or a directory with everything in it. */
    public static boolean deleteRecursively(File file) {
        if (file == null) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    // ---------------------------------------------------------------------------------------
    // Device and build
    // ---------------------------------------------------------------------------------------

    public static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getDeviceInfo() {
        return getDeviceModel() + " Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")";
    }

    /**
     * When the installed app was last built into place: the package's last update time. 0 when
     * the app is not running yet.
     */
    public static long getBuildTime() {
        Casa casa = Casa.instance;
        if (casa == null) {
            return 0;
        }
        try {
            return casa.getPackageManager().getPackageInfo(casa.getPackageName(), 0).lastUpdateTime;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** getBuildTime as "yyyy-MM-dd HH:mm:ss", for crash reports. */
    public static String buildTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(getBuildTime()));
    }
}
