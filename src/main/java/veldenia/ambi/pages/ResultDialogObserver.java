/*
 * Turns observed updates into page refreshes or dialogs on a VirtualNodesPage, with kind choosing
 * the reaction. Kind 0 ignores the value and only refreshes the page. Any other kind casts the
 * value to RestoreEvent. A completed restore shows a summary dialog, a status event shows a dialog
 * whose text depends on the outcome, and a saving event shows a short message.
 */
package veldenia.ambi.pages;

import androidx.lifecycle.Observer;

import filters.ItemPredicate;
import app.history.RestoreOutcome;
import app.restore.RestoreCompleted;
import app.restore.RestoreEvent;
import app.restore.RestoreSaving;
import app.restore.RestoreStatusEvent;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import java.util.Collection;
import java.util.Locale;

public final class ResultDialogObserver implements Observer {
    public final VirtualNodesPage fragment;
    public final int kind;

    public ResultDialogObserver(final VirtualNodesPage fragment, final int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(final Object o) {
        switch (this.kind) {
            case 0: {
                // The observed value is not read in this case.
                fragment.refreshIfVisible();
                return;
            }
            default: {
                final RestoreEvent event = (RestoreEvent) o;
                final VirtualNodesPage fragment = this.fragment;
                // When fragment.isVisible() is false the event is dropped and shows nothing.
                if (!fragment.isVisible()) {
                    return;
                }
                if (event instanceof RestoreCompleted) {
                    final RestoreCompleted completed = (RestoreCompleted) event;
                    final Casa casa = (Casa) fragment.requireActivity();
                    final Collection values = completed.results;
                    // Counts the results matching ItemPredicate 23 and 24. Only whether each count
                    // is zero matters below.
                    final long count = values.stream().filter(new ItemPredicate(23)).count();
                    final long count2 = values.stream().filter(new ItemPredicate(24)).count();
                    String c = UiUtils.getString(casa, 2131820939);
                    // At most one detail is appended, chosen in this order: the warning text when
                    // the warning flag is set, else the text for a non-zero first count, else the
                    // third text when both counts are zero. Example: no warning, counts 0 and 2
                    // leave the base text alone.
                    if (completed.warning) {
                        final Locale instance = Locale.US;
                        final String detail = UiUtils.getString(casa, 2131820960);
                        final StringBuilder sb = new StringBuilder();
                        sb.append(c);
                        sb.append("\n\n");
                        sb.append(detail);
                        c = sb.toString();
                    }
                    else if (count != 0L) {
                        final Locale instance2 = Locale.US;
                        final String detail = UiUtils.getString(casa, 2131820941);
                        final StringBuilder sb2 = new StringBuilder();
                        sb2.append(c);
                        sb2.append("\n\n");
                        sb2.append(detail);
                        c = sb2.toString();
                    }
                    else if (count2 == 0L) {
                        final Locale instance3 = Locale.US;
                        final String detail = UiUtils.getString(casa, 2131820940);
                        final StringBuilder sb3 = new StringBuilder();
                        sb3.append(c);
                        sb3.append("\n\n");
                        sb3.append(detail);
                        c = sb3.toString();
                    }
                    final Casa casa2 = (Casa) fragment.requireActivity();
                    // Unlike the conflict dialog below, this passes -1 instead of a second label
                    // resource, with DialogButtonListener2 in mode 1.
                    fragment.createAlertDialog(UiUtils.getString(casa2, 2131820887), c, 2131820677, new DialogButtonListener2(1), -1);
                }
                else if (event instanceof RestoreStatusEvent) {
                    final RestoreStatusEvent statusEvent = (RestoreStatusEvent) event;
                    final Casa casa3 = (Casa) fragment.requireActivity();
                    String s;
                    // Ordinals 0 and 2 give an empty message, and 6 and 7 share one text. An
                    // ordinal outside 0 to 7 throws IncompatibleClassChangeError, so any added
                    // outcome needs a case here.
                    switch (statusEvent.status.ordinal()) {
                        case 0:
                        case 2:
                            s = "";
                            break;
                        case 1:
                            s = UiUtils.getString(casa3, 2131820884);
                            break;
                        case 3:
                            s = UiUtils.getString(casa3, 2131820933);
                            break;
                        case 4:
                            s = UiUtils.getString(casa3, 2131820886);
                            break;
                        case 5:
                            s = UiUtils.getString(casa3, 2131820885);
                            break;
                        case 6:
                        case 7:
                            s = UiUtils.getString(casa3, 2131820883);
                            break;
                        default:
                            throw new IncompatibleClassChangeError();
                    }
                    final RestoreOutcome outcome = statusEvent.status;
                    final RestoreOutcome conflict = RestoreOutcome.Conflict;
                    // Only a conflict gets a second label and a ConfirmClickListener2 bound to the
                    // fragment. Every other outcome gets DialogButtonListener2 in mode 0 and no
                    // second label.
                    if (outcome == conflict) {
                        final Casa casa4 = (Casa) fragment.requireActivity();
                        fragment.createAlertDialog(UiUtils.getString(casa4, 2131820887), s, 2131820677, new ConfirmClickListener2(fragment, 1), 2131820638);
                    } else {
                        final Casa casa5 = (Casa) fragment.requireActivity();
                        fragment.createAlertDialog(UiUtils.getString(casa5, 2131820887), s, 2131820677, new DialogButtonListener2(0), -1);
                    }
                }
                else if (event instanceof RestoreSaving) {
                    // Saving shows a message instead of a dialog. Any other RestoreEvent type
                    // falls through and shows nothing.
                    fragment.showMessageRes(2131820957);
                }
                return;
            }
        }
    }
}
