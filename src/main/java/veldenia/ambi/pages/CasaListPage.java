/*
 * Base for pages that show their content as a RecyclerView list driven by a RendererAdapter.
 * createChildView inflates the layout and fills binding, which onPrepareStart then needs.
 * onPrepareStart registers the default renderer classes plus any from getExtraRendererClasses,
 * builds the registry and adapter, and adds a divider decoration that skips footer, progress and
 * empty items as well as getExtraItemIds. Subclasses supply loadData, which setupToolbarButtons
 * calls, and onRefresh; they build rows with the factory helpers and pass them to submitItems.
 * onResume hands the page to the domain's dispatchEvent, and onPause removes it as a listener.
 */
package veldenia.ambi.pages;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.messaging.GenericItemBinding;
import veldenia.ambi.R;
import veldenia.ambi.core.view.recyclerView.CustomSwipeRefreshLayout;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.base.items.EmptyListItem;
import veldenia.ambi.ui.base.items.ProgressItem;
import veldenia.ambi.ui.base.items.SectionFooterItem;
import veldenia.ambi.ui.base.items.SectionHeaderItem;
import veldenia.ambi.ui.base.renderer.EmptyListRenderer;
import veldenia.ambi.ui.base.renderer.ProgressRenderer;
import veldenia.ambi.ui.base.renderer.RadioButtonRenderer;
import veldenia.ambi.ui.base.renderer.SectionFooterRenderer;
import veldenia.ambi.ui.base.renderer.SectionHeaderButtonRenderer;
import veldenia.ambi.ui.base.renderer.SectionHeaderRenderer;
import veldenia.ambi.ui.base.renderer.SectionHeaderWithIconRenderer;
import veldenia.ambi.ui.base.renderer.SectionInfoRenderer;
import veldenia.ambi.ui.base.renderer.SettingRenderer;
import veldenia.ambi.ui.base.renderer.SettingTextRenderer;
import veldenia.ambi.ui.base.renderer.SwitchRenderer;
import veldenia.ambi.ui.base.renderer.TextAreaRenderer;
import veldenia.ambi.ui.main.controller.ui.VirtualNodeRenderer;
import veldenia.ambi.ui.main.gateway.renderer.WiFiRenderer;
import veldenia.ambi.ui.main.nearby.renderer.DeviceRenderer;
import veldenia.ambi.ui.main.nearby.renderer.GatewayRenderer;
import veldenia.ambi.util.UiUtils;
import app.log.DisplayUtils;
import app.log.SoftInputDialogFragment;
import app.model.Vendor;
import app.recyclerview.DividerDecoration;
import app.recyclerview.RendererAdapter;
import swipe.TaggedWrapper;
import app.check.ViewFinder;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public abstract class CasaListPage extends BaseScreenFragment
{
    /**
     * Shared by every page instance and thread, so each header and footer built here gets its own
     * number, the first being 1, however many pages exist.
     */
    public static final AtomicInteger idCounter = new AtomicInteger(0);
    /**
     * Built only in onPrepareStart, so submitItems must not run before that.
     */
    public RendererAdapter adapter;
    /**
     * Filled by createChildView; onPrepareStart reads its content as the RecyclerView.
     */
    public GenericItemBinding binding;

    /**
     * Footer with empty text, numbered from the shared counter like every other item made here.
     */
    public static SectionFooterItem newSectionFooter()
    {
        return new SectionFooterItem("", idCounter.incrementAndGet());
    }

    public static SectionHeaderItem newSectionHeader()
    {
        return new SectionHeaderItem("", idCounter.incrementAndGet());
    }

    @Override
    public final void onPrepareStart()
    {
        View rootView = this.getView();
        // With no view yet there is nothing to attach to; the adapter stays unset and the list is
        // left as it was.
        if (rootView == null)
        {
            return;
        }

        TaggedWrapper itemProvider = new TaggedWrapper(9);
        Collection defaultRenderers = Arrays.asList(SectionHeaderRenderer.class,
                SectionHeaderWithIconRenderer.class,
                SectionHeaderButtonRenderer.class,
                ProgressRenderer.class,
                SettingRenderer.class,
                SettingTextRenderer.class,
                SwitchRenderer.class,
                RadioButtonRenderer.class,
                TextAreaRenderer.class,
                WiFiRenderer.class,
                SectionFooterRenderer.class,
                DeviceRenderer.class,
                GatewayRenderer.class,
                VirtualNodeRenderer.class,
                SectionInfoRenderer.class,
                EmptyListRenderer.class);

        // The defaults are registered first, then whatever getExtraRendererClasses returns, in
        // list order; a subclass only adds renderers and cannot remove a default.
        List allRenderers = (List)Stream.concat(defaultRenderers.stream(), getExtraRendererClasses().stream()).collect(Collectors.toList());

        Iterator rendererIterator = allRenderers.iterator();

        while (rendererIterator.hasNext())
        {
            Class rendererClass = (Class)rendererIterator.next();
            itemProvider.registerRenderer(rendererClass);

        }

        // The registry is made only after every class is registered; the adapter and the divider
        // lookups below share it.
        MultiHolder rendererRegistry = itemProvider.createRendererRegistry();
        adapter = new RendererAdapter(rendererRegistry);

        // Runs before the decoration is added, so a second pass over the same list does not stack
        // a second DividerDecoration.
        DisplayUtils.removeItemDecorations((RecyclerView)binding.content);

        // view types that get no divider below them
        Collection dividerItemIds = Arrays.asList(new Integer[]{
                rendererRegistry.indexOfViewType(SectionFooterItem.class),
                rendererRegistry.indexOfViewType(ProgressItem.class),
                rendererRegistry.indexOfViewType(EmptyListItem.class)});
        // Indexes for footer, progress and empty items come first, then the subclass's own, looked
        // up in the same registry built above.
        List combinedItemIds = (List)Stream.concat(dividerItemIds.stream(), getExtraItemIds(rendererRegistry).stream()).collect(Collectors.toList());

        ((RecyclerView)binding.content).addItemDecoration(new DividerDecoration(rootView.getContext(), combinedItemIds));

        ((RecyclerView)binding.content).setAdapter(adapter);
        ((RecyclerView)binding.content).setItemAnimator(null);
    }

    @Override
    public final View createChildView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
    {
        // Inflated without attaching; the fragment machinery adds the returned root itself.
        View rootView = paramLayoutInflater.inflate(R.layout.item_settings_bluetooth_network, paramViewGroup, false);

        // listViewId always holds the id being searched, so when any lookup fails the exception
        // below names that very view.
        int listViewId = R.id.sentButtonNC;
       Button buttonSent = (Button) ViewFinder.findChildViewById(rootView, listViewId);
        if (buttonSent != null)
        {
            listViewId = R.id.photoHorizontalListView;
            RecyclerView list = (RecyclerView)ViewFinder.findChildViewById(rootView, listViewId);
            if (list != null)
            {
                listViewId = R.id.tapToActivateSubtitle;
                CustomSwipeRefreshLayout rawListView = (CustomSwipeRefreshLayout) ViewFinder.findChildViewById(rootView, listViewId);
                if (rawListView != null)
                {
                    binding = new GenericItemBinding((CoordinatorLayout) rootView, buttonSent, list, rawListView, 14);
                    return rootView;
                }
            }
        }

        // For example, if the button is found but the RecyclerView is not, listViewId is
        // photoHorizontalListView and the message carries its resource name.
        String msg = "Missing required view with ID: ".concat(rootView.getResources().getResourceName(listViewId));
        throw new NullPointerException(msg);
    }

    public abstract void loadData();

    @Override
    public void setupToolbarButtons()
    {
        super.setupToolbarButtons();

        // Data loading starts after the parent's toolbar setup, and again each time the toolbar
        // buttons are set up.
        loadData();
    }

    public final void hideLoading()
    {
        // Progress is hidden first, then DeferredPageAction with 0 is posted to the UI thread.
        UiUtils.hideProgress(getView(), ((Casa)requireActivity()), parentScreen);
        ((Casa)requireActivity()).runOnUiThread(new DeferredPageAction(this, 0));
    }

    public final void showLoadFailure()
    {
        // The task is given this page as a GatewayBasePage, so the cast holds only for pages of
        // that type.
        UiUtils.hideProgress(getView(), ((Casa)requireActivity()), parentScreen);
        ((Casa)requireActivity()).runOnUiThread(new PageNavigationTask((GatewayBasePage)this));
    }

    public final SectionFooterItem newFooterItem(int i)
    {
        // Text comes from the string resource i; the id is taken from the shared counter.
        return new SectionFooterItem(UiUtils.getString((Casa)requireActivity(), i), idCounter.incrementAndGet());
    }

    public final SectionFooterItem newFormattedFooterItem(int i, Object... args)
    {
        // Like newFooterItem, but the resource is formatted with args.
        return new SectionFooterItem(UiUtils.getFormattedString((Casa)requireActivity(), i, args), idCounter.incrementAndGet());
    }

    public final SectionHeaderItem newHeaderItem(int i)
    {
        return new SectionHeaderItem(UiUtils.getString((Casa)requireActivity(), i), idCounter.incrementAndGet());
    }

    public final List newProgressItem(String str)
    {
        // Returns a one-element list, ready for submitItems; the flag is true only when the
        // activity's appMode.vendor equals the Vendor constant tested here.
        return Collections.singletonList(new ProgressItem(str, ((Casa)requireActivity()).appMode.vendor == Vendor.Veldenia));
    }

    public List getExtraItemIds(MultiHolder rendererRegistry)
    {
        // Hook for subclasses: view types added here also get no divider. Returns none by default.
        return Collections.emptyList();
    }

    public List getExtraRendererClasses()
    {
        // Hook for subclasses: renderer classes registered after the defaults. Returns none by
        // default.
        return Collections.emptyList();
    }

    public final void showMessageRes(int i)
    {
        // Resolves the string resource and passes it on to showMessage.
        showMessage(UiUtils.getString((Casa)requireActivity(), i));
    }

    public final void showMessage(String str)
    {
        ((Casa)requireActivity()).runOnUiThread(new PageNavigationTask(this, str));
    }

    public final SoftInputDialogFragment createAlertDialog(String title, String message, int positiveButtonTextRes, DialogInterface.OnClickListener clickListener, int negativeButtonTextRes)
    {
        // Builds the dialog and shows it at once under the tag "AlertDialog", returning the shown
        // fragment.
        return UiUtils.showDialog((Casa)requireActivity(), "AlertDialog", UiUtils.createDialogBuilder((Casa)requireActivity(), -1, title, -1, message, positiveButtonTextRes, clickListener, negativeButtonTextRes, null), true);
    }

    public final void refreshIfVisible()
    {
        // Answers come on network threads, while the page's view is added, shown and faded in on
        // the UI thread: whether the page shows is asked there, once the transaction in hand is done.
        if (Looper.myLooper() != Looper.getMainLooper())
        {
            android.app.Activity activity = getActivity();
            // With the page detached there is no activity, and the request is dropped.
            if (activity != null)
            {
                // Re-enters this method on the UI thread, where the visibility check below runs.
                activity.runOnUiThread(this::refreshIfVisible);
            }
            return;
        }
        // Posts DeferredPageAction with 1 only while the page is visible; a hidden page does
        // nothing.
        if (isVisible())
        {
            ((Casa)requireActivity()).runOnUiThread(new DeferredPageAction(this, 1));
        }
    }

    public void hideButton(Button button)
    {
        button.setVisibility(View.GONE);
    }

    @Override
    public void onPause()
    {
        // Counterpart of the dispatchEvent call in onResume.
        super.onPause();
        ((Casa)requireActivity()).domain.removeListener(this);
    }

    public abstract void onRefresh();

    @Override
    public void onResume()
    {
        super.onResume();
        ((Casa)requireActivity()).domain.dispatchEvent(this);

    }

    public final void submitItems(List list)
    {
        // Requires the adapter from onPrepareStart.
        adapter.submitList(list);
    }

}
