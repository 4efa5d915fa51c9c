/*
 * Lists the units held by a SelectionState and rebuilds the list when a network, device or unit
 * event concerns that selection. Event callbacks drop foreign units and other networks, then call
 * refresh, which passes the work to the selection's dispatchUpdate. onRefresh turns the live unit
 * list into list items, and loadData picks the toolbar buttons from the selection mode. Toolbar
 * clicks change the selection count or deliver the selected items, either to resultHandler or to a
 * popup of sensor options. The selection field must be set before onCreate subscribes to its live
 * units; onDestroy unsubscribes and empties the session's message queue.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.os.Bundle;
import android.view.View;

import app.ui.handlers.ResultCallback;
import veldenia.ambi.R;
import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.base.items.EmptyListItem;
import veldenia.ambi.ui.base.items.SettingItem;
import veldenia.ambi.ui.main.nearby.items.DeviceItem;
import veldenia.ambi.util.UiUtils;
import app.device.Device;
import app.log.DisplayUtils;
import app.log.TextItem;
import filters.NodeFilter;
import app.model.FirmwareGrade;
import app.model.KeyRole;
import app.model.Unit;
import app.pairing.NodeResponseHandler;
import app.pairing.SelectionState;
import app.messaging.MessagingHelper;
import app.touch.IndicatorType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.stream.Collectors;

public class DeviceSelectionPage extends CasaListPage
{
  /**
   * While this stays null, the done button opens the sensor popup instead of handing the selection
   * back.
   */
  public ItemsListener                 resultHandler = null;

  public static final int              MODE_NONE     = 0;
  /**
   * Must be assigned before onCreate, because it and the event callbacks use it without a null
   * check. Its session holds the Domain in first and a LinkedBlockingDeque in extra.
   */
  public        SelectionState selection;

  @Override
  public final void onNetworkChanged(final Network2 network)
  {
    // This is a reference comparison, so only events for the activity domain's currently selected
    // network cause a refresh.
    if (network == ((Casa) requireActivity()).domain.selectedNetwork)
    {
      refresh();
    }
  }

  @Override
  public final void onDeviceAdded(final Device device)
  {
    if ((device != null) && (!selection.isForeignUnit(device.getUnit())))
    {
      refresh();
    }
  }

  @Override
  public final void onDeviceChanged(final Device device)
  {
    if ((device != null) && (!selection.isForeignUnit(device.getUnit())))
    {
      refresh();
    }
  }

  @Override
  public final void onUnitAdded(final Unit unit)
  {
    if (!selection.isForeignUnit(unit))
    {
      refresh();
    }
  }

  @Override
  public final void onUnitChanged(final Unit unit)
  {
    onUnitUpdated(unit);
  }

  @Override
  public final void onUnitUpdated(final Unit unit)
  {
    if (!(selection.isForeignUnit(unit)))
    {
      refresh();
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Pairs with the removeObserver call in onDestroy, so live unit updates reach the page only while it
    // is set up.
    selection.getLiveUnits().observe(this, new PageStateObserver(this, 1));
  }

  @Override
  public final void onUnitStateChanged(final Unit unit)
  {
    // Refreshes for every unit except one that is both foreign and not selectable. For example, a
    // foreign unit that is selectable makes the inner test false, so the refresh still runs.
    if (!(selection.isForeignUnit(unit) && !unit.isSelectable()))
    {
      refresh();
    }
  }

  @Override
  public final void onDestroy()
  {
    super.onDestroy();
    selection.getLiveUnits().removeObservers(this);

    // The session's extra slot must hold the message queue. It is emptied so that no queued
    // messages remain once the page is destroyed.
    LinkedBlockingDeque msgQueue = (LinkedBlockingDeque) selection.session.extra;
    if (!msgQueue.isEmpty())
    {
      msgQueue.clear();
    }
  }

  @Override
  public final void loadData()
  {
    final PageActionBar actionBar = obtainToolbarController();
    if (actionBar == null) return;

    actionBar.setTitle(UiUtils.getString((Casa) requireActivity(), R.string.title_devices));
    // With no units, the toolbar gets only the title and no action buttons.
    if (!((List) selection.getLiveUnits().getValue()).isEmpty())
    {
      if ((selection.mode == IndicatorType.CHECKBOX) || (selection.mode == IndicatorType.RADIO))
      {
        // A reselectable selection gets Cancel plus a Done whose last flag follows whether
        // anything is selected. Otherwise Done is always passed true.
        if (selection.reselectable)
        {
          actionBar.hideTextSlot();
          actionBar.showLeadingText(UiUtils.getString((Casa) requireActivity(), R.string.Cancel), "cancel", null, this, true);
          actionBar.showTrailingText(UiUtils.getString((Casa) requireActivity(), R.string.Done), "done", null, this, !selection.selected.isEmpty());
        }
        else
        {
          actionBar.showTrailingText(UiUtils.getString((Casa) requireActivity(), R.string.Done), "done", null, this, true);
        }
      }
      else
      {
        // In other modes the single button has the config tag, which onClick uses to select every
        // listed unit.
        actionBar.showTrailingText(UiUtils.getString((Casa) requireActivity(), R.string.config_title), "config", null, this, true);
      }
    }
  }

  @Override
  public final void onRefresh()
  {
    final List<DeviceItem> items = (List<DeviceItem>) selection.getLiveUnits().getValue();
    if (!items.isEmpty())
    {
      final List list = new LinkedList<>();
      list.add(CasaListPage.newSectionHeader());
      for (final DeviceItem item : items)
      {
        // Each item gets a new kind 0 listener for taps. Long presses (kind 1) are attached only
        // outside checkbox and radio modes.
        item.clickListener = new DeviceItemListener(this, 0);
        if ((selection.mode != IndicatorType.CHECKBOX) && (selection.mode != IndicatorType.RADIO))
        {
          item.longClickListener = new DeviceItemListener(this, 1);
        }
        list.add(item);
      }
      list.add(CasaListPage.newSectionFooter());

      Domain    domain  = (Domain) selection.session.first;
      Network2 network = domain.selectedNetwork;
      // The add row and its info footer appear only when a network is selected, its options are
      // enabled and its grade is FirmwareGradeExtended. Otherwise the list ends at the section
      // footer.
      if ((network != null) && network.options.isEnabled() && (network.grade == FirmwareGrade.FirmwareGradeExtended))
      {
        final SettingItem setting = new SettingItem(
                DisplayUtils.getColorFilter(),
                R.drawable.ic_add,
                null,
                DisplayUtils.isStandard(),
                null,
                true,
                UiUtils.getString((Casa) requireActivity(), R.string.bt_add),
                -1,
                null,
                1.0f,
                new DeviceItemListener(this, 2));

        list.add(setting);
        list.add(newFooterItem(R.string.device_selection_info));
      }

      submitItems(list);
    }
    else
    {
      EmptyListItem emptyItem;
      Domain        domain  = (Domain) selection.session.first;
      Network2 network = domain.selectedNetwork;
      if ((network != null) && network.options.isEnabled() && (network.grade == FirmwareGrade.FirmwareGradeExtended))
      {
        // Under the same three conditions, the empty message is joined to the info text with three
        // line breaks and gets an add button wired through ClickDispatcher kind 15.
        String description = UiUtils.getString((Casa) requireActivity(), R.string.repeaters_empty) + "\n\n\n" + UiUtils.getString((Casa) requireActivity(), R.string.device_selection_info);

        emptyItem = new EmptyListItem(
                UiUtils.getDrawable(((Casa) requireActivity()).getResources(), R.drawable.il_nounit),
                ((Casa) requireActivity()).getResources().getColor(R.color.text, null),
                description,
                new ArrayList<>(),
                UiUtils.getString((Casa) requireActivity(), R.string.bt_add),
                new ClickDispatcher(15, this));
      }
      else
      {
        emptyItem = new EmptyListItem(
                UiUtils.getDrawable(((Casa) requireActivity()).getResources(), R.drawable.il_nounit),
                ((Casa) requireActivity()).getResources().getColor(R.color.text, null),
                UiUtils.getString((Casa) requireActivity(), R.string.repeaters_empty),
                new ArrayList<>(),
                null,
                null);
      }

      submitItems(Collections.singletonList(emptyItem));
    }
  }

  public final void refresh()
  {
    selection.dispatchUpdate();
  }

  @Override
  public final void onStart()
  {
    super.onStart();
    // Refreshes each time onStart runs, after the superclass has done its work.
    refresh();
  }

  public final void checkAdminAccess()
  {
    // The domain's barcodeEnabled flag reaches the result consumer as isFactoryDevice.
    boolean isFactoryDevice = ((Casa) requireActivity())
            .domain
            .barcodeEnabled;

    final SelectionState selection = this.selection;
    // One handler gets the outcome on both paths, so the consumer receives either the role check's
    // result or the denial text.
    final NodeResponseHandler callback = new NodeResponseHandler(new ConfigResultConsumer(this, isFactoryDevice, 0), 1);
    final MessagingHelper session = selection.session;
    final Network2 network = ((Domain) session.first).selectedNetwork;
    if (network != null)
    {
      network.requireRole(KeyRole.RoleAdmin, new ResultCallback(session, network, callback, 1));
    }
    else
    {
      session.postResult(new TextItem("Access denied."), callback);
    }
  }

  @Override
  public final void onClick(final View view)
  {
    if (view.getTag() == "back")
    {
      hideLoading();
    }
    else if (view.getTag() == "config")
    {
      // Config selects all listed units. For example, 4 units gives setSelectionCount(4, true),
      // while cancel below resets the count to 0 with false.
      selection.setSelectionCount(((List) selection.getLiveUnits().getValue()).size(), true);
      refresh();
    }
    else if (view.getTag() == "cancel")
    {
      selection.setSelectionCount(0, false);
      refresh();
    }
    else if (view.getTag() == "done")
    {
      final ArrayList selectedItems = selection.selected;
      final ItemsListener resultHandler = this.resultHandler;
      // A handler supplied by the caller takes the selected list and the loading state is hidden.
      // Without one, a popup offers sensor options instead.
      if (resultHandler != null)
      {
        resultHandler.onItemsChanged((Casa) requireActivity(), selectedItems);
        hideLoading();
      }
      else
      {
        Casa casa = (Casa) requireActivity();
        AnchoredPopupFragment anchoredPopUp = AnchoredPopupFragment.create(casa, casa.getString(R.string.sensor_code_selection));

        // Selected items that pass NodeFilter(6) back the pir_unknown option, and those that pass
        // NodeFilter(5) back the daylight option. Each option is added only when its list is
        // non-empty, and the popup is anchored to the clicked view even if neither is added.
        List pirItems = (List) selection.selected.stream()
                .filter(new NodeFilter(6))
                .collect(Collectors.toList());
        if (!pirItems.isEmpty())
        {
          anchoredPopUp.addOption(
                  (Casa) requireActivity(),
                  R.string.pir_unknown,
                  new SensorPageClickListener(this, pirItems, 0));
        }
        List daylightItems = (List) selection.selected.stream()
                .filter(new NodeFilter(5))
                .collect(Collectors.toList());
        if (!daylightItems.isEmpty())
        {
          anchoredPopUp.addOption(
                  (Casa) requireActivity(),
                  R.string.sensor_daylight,
                  new SensorPageClickListener(this, daylightItems, 1));
        }

        anchoredPopUp.showAnchored((Casa) requireActivity(), "Sensor", view, null);
      }
    }
  }

  @Override
  public final void onNetworkUpdated(final Network2 network)
  {
    if (network == ((Casa) requireActivity()).domain.selectedNetwork)
    {
      refresh();
    }
  }
}
