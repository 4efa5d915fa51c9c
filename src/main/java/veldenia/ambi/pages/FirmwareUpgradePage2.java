/*
 * Drives the extended firmware upgrade of a network's units through the number held in state. Each
 * timer tick in run() inspects units and connections, picks the connection with the strongest
 * signal for the next update or pairing step, and advances state. onProgress and the callbacks
 * handed out report back, and onClick moves the flow on user choices, including making an
 * extended-grade copy of the network. totalCount and doneCount are reused with a meaning that
 * depends on the state, and upgradeTask and pairingDevice act as busy markers that stop a new step
 * from starting. Screen texts follow ControlTypes.kindOf(state), not state itself.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ble.SecureConnection;
import app.bluetooth.commands.BluetoothCommandQueue;
import app.bluetooth.commands.BluetoothGatewayConnection;
import app.bluetooth.commands.CommandType;
import app.bluetooth.commands.GatewayCommand;
import app.bluetooth.gatt.BaseGateway;
import app.bluetooth.gatt.BtDeviceConnection;
import app.bluetooth.gatt.CpuType;
import app.bluetooth.gatt.FirmwareUpdater;
import app.bluetooth.gatt.ProgressListener;
import app.device.Device;
import app.log.DeviceLog;
import app.model.Bits128;
import app.model.FirmwareGrade;
import app.model.FirmwarePackage;
import app.model.RoomPhoto;
import app.model.Unit;
import app.tasks.DispatchTask;

import veldenia.ambi.R;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import text.StringFormat;
import types.ControlTypes;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen flow for the extended firmware upgrade. run() is called on a timer and advances the
 * integer state machine; updateUi shows it. The timer is created once in onPrepareStart and
 * stopped in onStop or in the tablet branch of onClick.
 */
public class FirmwareUpgradePage2 extends BaseScreenFragment implements Runnable, ProgressListener
{
  /**
   * Set by run(), onClick, pairUnits and startExtendedUpgrade; updateUi and setupToolbarButtons
   * read only its ControlTypes.kindOf class.
   */
  public int state = 0;
  /**
   * Network being upgraded; its name titles the toolbar and its visitorKey identifies the
   * extended-grade counterpart.
   */
  public Network2 network;
  public Timer timer;
  public DispatchTask timerTask;

  /**
   * Per-state counter: units with a known CPU type in state 2, all units in states 5 and 6, and
   * progress compared with requiredCount or requiredPairs in states 9 and 10.
   */
  public int totalCount;
  /**
   * Units with a supported CPU in state 2, locked units in states 5 and 6.
   */
  public int doneCount;
  public String unsupportedUnitNames;
  /**
   * Target for the locked count in states 5 and 6 and for totalCount in state 9.
   */
  public int requiredCount;
  /**
   * Target for totalCount in state 10; zero makes state 9 skip straight to state 12.
   */
  public int requiredPairs;

  /**
   * Units walked by the counting passes of run(); state 2 waits until every one has a known CPU
   * type.
   */
  public final ArrayList units = new ArrayList<>();

  /**
   * Update in flight; while non-null no new update is started, and onProgress clears it on event
   * classes 5, 6 and 7.
   */
  public FirmwareUpdater upgradeTask;
  /**
   * Extended-grade network whose visitorKey equals that of network, found by run() in states 5 and
   * 6.
   */
  public Network2 upgradeNetwork;
  /**
   * Connection being paired; while non-null, states 9 and 10 choose no other device.
   */
  public BtDeviceConnection pairingDevice;

  public TextView titleView;
  public TextView messageView;

  public ProgressBar progressBar;
  public TextView cancelButton;

  @Override public final void onPrepareStart()
  {
    View root = getView();
    // Without a view there is nothing to bind, so neither the UI nor the timer is set up.
    if (root == null)
      return;

    Casa ui = (Casa)requireActivity();
    // The screen is kept on for the whole upgrade; onStop clears this flag again.
    ui.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    ui.ui.navigating = true;

    root.setBackgroundColor(ui.getResources().getColor(R.color.gray_bg, null));

    progressBar = root.findViewById(R.id.progress_bar);
    progressBar.setAlpha(0f);

    titleView = root.findViewById(R.id.title_text);
    messageView = root.findViewById(R.id.message_text);

    cancelButton = root.findViewById(R.id.cancel_button);
    cancelButton.setOnClickListener(this);

    // Paints the current state without rebuilding the toolbar.
    updateUi(false);

    // A repeated call while the timer exists adds no second tick; run() executes at once and then
    // every 1000 ms.
    if (timer == null)
    {
      timer = new Timer();
      timerTask = new DispatchTask(11, this);
      timer.schedule(timerTask, 0, 1000);
    }
  }

  /**
   * Turns an update event, classified by ControlTypes.kindOf, into message text; the device name
   * goes on top when there is a message, and the pairing note is added in states 10 and 11.
   */
  @Override public final void onProgress(int event, float progress)
  {
    String message = "";
    BtDeviceConnection device = (upgradeTask != null) ? upgradeTask.fixture : null;
    Unit unit = (device != null) ? device.unit : null;

    switch (ControlTypes.kindOf(event))
    {
    case 0:
      message = UiUtils.getString((Casa)requireActivity(), R.string.firmware_update_begin);
      break;

    // These classes end the update: the unit is marked locked, which run() counts toward
    // requiredCount, and the message view is left unchanged.
    case 5:
    case 7:
      if (unit != null)
      {
        unit.locked = true;
      }
      upgradeTask = null;
      // In state 10 the finished update hands over to pairing of pairingDevice.
      if (state == 10)
      {
        pairUnits();
      }
      return;

    // Clears both busy markers so the next tick can choose a new device.
    case 6:
      upgradeTask = null;
      pairingDevice = null;
      break;

    case 3:
    {
      FirmwarePackage firmware = (upgradeTask != null) ? upgradeTask.firmware : null;
      message = (firmware != null) ? firmware.describe((Casa)requireActivity()) : "";
      // The fraction is shown as a truncated percent, e.g. progress 0.427 gives 42 %.
      message = UiUtils.formatString((Casa)requireActivity(), R.string.label_update_firmware, message) + " (" + (int)(progress * 100.0F) + " %)";
      break;
    }

    case 2:
      message = UiUtils.getString((Casa)requireActivity(), R.string.firmware_update_wait);
      break;
    }

    if (!message.isEmpty() && (device != null))
    {
      message = StringFormat.concat(device.name(), "\n", message);
    }
    if ((state == 10) || (state == 11))
    {
      message = StringFormat.concat(message, "\n\n", UiUtils.getString((Casa)requireActivity(), R.string.extended_upgrade_pairing_progress));
    }

    // An unlisted event class leaves message empty, so the view is cleared unless the pairing note
    // was added.
    messageView.setText(message);
  }

  @Override public final View createChildView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
  {
    DeviceLog.info(this + "onCreateView");
    return inflater.inflate(R.layout.firmware_upgrade_info_2, parent, false);
  }

  /**
   * The trailing button, tagged "add" for onClick, depends on the state class: none for 1 to 5,
   * new network for 6 and 7, strict rules for 11 and done for all others, while 8 to 10 hide the
   * text view instead.
   */
  @Override public final void setupToolbarButtons()
  {
    super.setupToolbarButtons();
    PageActionBar toolbar = obtainToolbarController();
    if (toolbar != null)
    {
      toolbar.setTitle(network != null ? network.name : "");

      int stateClass = ControlTypes.kindOf(state);
      switch (stateClass)
      {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
        break;

      case 6:
      case 7:
        toolbar.showTrailingText(UiUtils.getString((Casa)requireActivity(), R.string.menu_label_new_network), "add", null, this, Boolean.TRUE);
        break;

      case 8:
      case 9:
      case 10:
        PageActionBar.hideText((TextView)toolbar.owner.getView().findViewById(2131296313), false);
        break;

      case 11:
        toolbar.showTrailingText(UiUtils.getString((Casa)requireActivity(), R.string.menu_label_strict_rules), "add", null, this, Boolean.TRUE);
        break;

      default:
        toolbar.showTrailingText(UiUtils.getString((Casa)requireActivity(), R.string.menu_label_done), "add", null, this, Boolean.TRUE);
        break;
      }
    }
  }

  /**
   * Sends CommandTypeExecuteExtendedUpgrade only when the gateway is a command queue whose
   * connection phase class is at least 4; otherwise it only shows the connection warning.
   */
  public final void startExtendedUpgrade(int grade)
  {
    BaseGateway gateway = (network != null) ? network.controller.bluetoothController : null;
    if ((gateway instanceof BluetoothCommandQueue) && (ControlTypes.kindOf(gateway.connectionPhase) >= 4))
    {
      BluetoothCommandQueue queue = (BluetoothCommandQueue)gateway;

      // The grade fills the first two bytes, low byte first: grade 0x0102 sets byte 0 to 0x02 and
      // byte 1 to 0x01, and higher bits are dropped.
      Bits128 iv = new Bits128(8);
      iv.setByte(0, (byte)(grade & 0x00ff));
      iv.setByte(1, (byte)((grade >> 8) & 0x00ff));

      DeviceLog.info("BT: executeExtendedUpgrade " + UiUtils.describeUpgrade(grade));

      GatewayCommand command = new GatewayCommand();
      command.type = CommandType.CommandTypeExecuteExtendedUpgrade;
      // Each command takes the queue's next sequence number.
      command.divisor = queue.nextSequence();
      command.payload = iv;
      queue.enqueue(command);

      // Grade 0 unlocks and notifies every unit of the network and leaves the page; any other
      // grade enters state 9 with the pair count reset.
      if (grade == 0)
      {
        for (Unit unit : (ArrayList<Unit>)network.getUnits())
        {
          unit.locked = false;
          unit.notifyStateChanged();
        }
        ((Casa)requireActivity()).getSupportFragmentManager().popBackStack();
      }
      else
      {
        state = 9;
        totalCount = 0;
        updateUi(true);
      }
    }
    else  // warn when not connected
    {
      UiUtils.warningShown = false;
      UiUtils.showWarning((Casa)requireActivity(), "UpgradeConnectionWarning", -1,
                          R.string.dialog_message_upgrade_connection_warn,
                          R.string.dialog_button_ok, null, -1, null);
    }
  }

  /**
   * Sets state 11 whenever upgradeNetwork and pairingDevice both exist, then pushes the unit's
   * configuration again through the connection the connector now holds for that unit's address,
   * with PageRefreshCallback mode 10.
   */
  public final void pairUnits()
  {
    if ((upgradeNetwork != null) && (pairingDevice != null))
    {
      state = 11;

      Unit unit = upgradeNetwork.findUnitByAddress(pairingDevice.getAddress2());
      if (unit != null)
      {
        BtDeviceConnection connection = ((Casa)requireActivity()).bluetoothConnector.findDevice(unit.address);
        // When the unit is missing or the connection is not a SecureConnection nothing is sent,
        // but the state is still 11, so run() repeats the attempt on each tick.
        if (connection instanceof SecureConnection)
        {
          ((Casa)requireActivity()).bluetoothConnector.updateFixtureConfig(connection, unit, true, new PageRefreshCallback(this, 10));
        }
      }
    }
  }

  /**
   * Sets title, message, progress bar and cancel button from the state class; alpha 0 hides a view
   * without changing the layout.
   */
  public final void updateUi(boolean update)
  {
    // Only true rebuilds the toolbar; onPrepareStart passes false.
    if (update)
    {
      setupToolbarButtons();
    }

    int stateClass = ControlTypes.kindOf(state);
    switch (stateClass)
    {
    case 0:
      titleView.setText(R.string.start_firmware_upgrade);
      messageView.setText(R.string.start_firmware_upgrade_message);
      progressBar.setAlpha(0f);
      cancelButton.setAlpha(0f);
      break;

    case 1:
      titleView.setText(UiUtils.formatString((Casa)requireActivity(), R.string.firmware_upgrade_required, totalCount, units.size()));
      messageView.setText(R.string.retrieving_status_data);
      progressBar.setAlpha(1f);
      cancelButton.setAlpha(0f);
      break;

    case 2:
      titleView.setText(R.string.extended_upgrade_needed);
      // Counts units not done in state 2, followed by the comma-separated names collected there.
      messageView.setText(UiUtils.formatString((Casa)requireActivity(), R.string.extended_upgrade_old_units, units.size() - doneCount)
        + "\n\n" + unsupportedUnitNames);
      progressBar.setAlpha(0f);
      cancelButton.setAlpha(0f);
      break;

    case 3:
      titleView.setText(R.string.extended_upgrade_needed);
      messageView.setText(R.string.extended_upgrade_units_expired);
      progressBar.setAlpha(0f);
      cancelButton.setAlpha(0f);
      break;

    case 4:
      titleView.setText(R.string.extended_upgrade_in_progress);
      // While an update runs, the message is left to onProgress so its progress text is not
      // overwritten.
      if (upgradeTask == null)
      {
        messageView.setText(R.string.extended_upgrade_in_progress_message);
      }
      progressBar.setAlpha(1f);
      cancelButton.setAlpha(0f);
      break;

    case 5:
      titleView.setText(UiUtils.formatString((Casa)requireActivity(), R.string.alert_failed_upgrades, doneCount, requiredCount));
      messageView.setText(R.string.alert_failed_upgrades_message);
      progressBar.setAlpha(1f);
      cancelButton.setAlpha(1f);
      break;

    case 6:
      titleView.setText(R.string.extended_upgrade_done);
      messageView.setText(R.string.extended_upgrade_units_done_message);
      progressBar.setAlpha(0f);
      cancelButton.setAlpha(1f);
      break;

    case 7:
      titleView.setText(R.string.extended_upgrade_pairing_required);
      messageView.setText(R.string.extended_upgrade_pairing_required_message);
      progressBar.setAlpha(0f);
      cancelButton.setAlpha(1f);
      break;

    case 8:
      titleView.setText(UiUtils.formatString((Casa)requireActivity(), R.string.extended_upgrade_pairing, totalCount, requiredCount));
      messageView.setText(R.string.extended_upgrade_pairing_message);
      progressBar.setAlpha(1f);
      cancelButton.setAlpha(0f);
      break;

    case 9:
    case 10:
      titleView.setText(UiUtils.formatString((Casa)requireActivity(), R.string.extended_upgrade_pairing_pending, totalCount, requiredPairs));
      if (upgradeTask == null)
      {
        messageView.setText(R.string.extended_upgrade_pairing_progress);
      }
      progressBar.setAlpha(1f);
      cancelButton.setAlpha(0f);
      break;

    case 11:
      titleView.setText(R.string.extended_upgrade_done_wait);
      messageView.setText(R.string.extended_upgrade_done_instruction);
      progressBar.setAlpha(0f);
      cancelButton.setAlpha(0f);
      break;

    // Unlisted classes keep the current texts.
    default:
      break;
    }
  }

  @Override public final void onDestroy()
  {
    super.onDestroy();
    // A running update is cancelled so it stops together with the page.
    if (upgradeTask != null)
    {
      upgradeTask.cancel();
      upgradeTask = null;
    }
  }

  /**
   * Undoes the listener registration from onResume and the busy flag set in onPrepareStart.
   */
  @Override public final void onPause()
  {
    super.onPause();
    ((Casa)requireActivity()).domain.removeListener(this);
    ((Casa)requireActivity()).ui.navigating = false;
  }

  @Override public final void onResume()
  {
    super.onResume();
    ((Casa)requireActivity()).domain.addListener(this);
  }

  /**
   * Stops the tick; timer and timerTask are nulled so onPrepareStart makes a new timer when the
   * page starts again.
   */
  @Override public final void onStop()
  {
    super.onStop();
    ((Casa)requireActivity()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    if (timerTask != null)
    {
      timerTask.cancel();
      timerTask = null;
    }
    if (timer != null)
    {
      timer.purge();
      timer.cancel();
      timer = null;
    }
  }

  @Override public final void onClick(View view)
  {
    if (view.getTag() == "back")
    {
      ((Casa)requireActivity()).getSupportFragmentManager().popBackStack();
    }
    else if (view.getTag() == "add")
    {
      // The add button acts by state class: 6 makes or reuses the extended network, 7 asks before
      // replacing a unit, 11 opens the upgraded network and 0 starts counting in run().
      int stateClass = ControlTypes.kindOf(state);
      switch (stateClass)
      {
      case 6:
        if (upgradeNetwork == null)
        {
          // copy the current network into a new one with extended firmware grade
          Network2 copy = ((Casa)requireActivity()).domain.createNetwork();
          copy.initializeNew(FirmwareGrade.FirmwareGradeExtended);
          Network2 source = network;
          // These three values of the new network are saved before importPublic overwrites them
          // with the source's. They are restored below, so the copy keeps its own identity and
          // key.
          String uuid = copy.uuid;
          byte[] keyBytes = copy.managerKey;
          int revision = copy.revision;
          // The exported grade field is overwritten with 1 before import; if put fails the
          // exception is ignored and the source grade stays.
          JSONObject json = source.exportPublicFields(true);
          try
          {
            json.put("grade", 1);
          }
          catch (JSONException e)
          {
          }
          // The copy takes the next local id, advancing the domain counter.
          copy.localId = copy.domain.nextLocalId++;
          File file = copy.getDirectory();
          DeviceLog.info(copy + " copyFrom: path=" + file);
          // Photo bytes are copied into new photos owned by the copy, added under the images lock,
          // and saved by place id only after the import.
          for (RoomPhoto photo : (ArrayList<RoomPhoto>)source.getImages())
          {
            byte[] data = UiUtils.copyBytes(photo.getData());
            RoomPhoto photoCopy = new RoomPhoto(photo.placeId, photo.roomCode, copy);
            photoCopy.setData(data);
            synchronized (copy.images)
            {
              copy.images.add(photoCopy);
            }
          }
          copy.importPublic(json);
          for (RoomPhoto photo : (ArrayList<RoomPhoto>)copy.getImages())
          {
            photo.saveAs(String.valueOf(photo.placeId));
          }
          // Account and site links of the source are cleared, and the copy is marked changed with
          // lastSyncTime 0 before onFlush.
          copy.id = null;
          copy.email = null;
          copy.session = null;
          copy.site = null;
          copy.siteId = null;
          copy.uuid = uuid;
          copy.managerKey = keyBytes;
          copy.revision = revision;
          copy.changed = true;
          copy.lastSyncTime = 0L;
          copy.onFlush();

          // Only the tablet layout stops the timer here; no new timer starts until onPrepareStart
          // runs again.
          if (((Casa)requireActivity()).isTabletLayout())
          {
            if (timerTask != null)
            {
              timerTask.cancel();
              timerTask = null;
            }
            if (timer != null)
            {
              timer.purge();
              timer.cancel();
              timer = null;
            }
          }
          try
          {
            NetworkSettingsPage networkSettingsPage = (NetworkSettingsPage)UI.openPage(
              (Casa)requireActivity(), "NetworkPage", NetworkSettingsPage.class, true,
              true, parentScreen, null, null);
            networkSettingsPage.setup(((Casa)requireActivity()).domain, copy, FirmwareGrade.FirmwareGradeExtended, 2, new NetworkSetupCallback(10, this));
          }
          catch (IllegalArgumentException e)
          {
            // If the page cannot be opened the failure is only logged, and the flushed copy
            // remains.
            DeviceLog.error(this + " NetworkPage creation failed.", e);
          }
        }
        else
        {
          // With an extended network already present, pairing starts at state 8 instead of copying
          // again.
          state = 8;
          updateUi(true);
        }
        break;

      case 7:
        UiUtils.showWarning((Casa)requireActivity(), "UpgradeWarning", -1,
                            R.string.extended_upgrade_replace_unit_warning,
                            R.string.dialog_button_ok, new DialogClickListener2(this, 1), R.string.dialog_button_cancel, null);
        break;

      case 11:
        ((Casa)requireActivity()).ui.openNetwork(upgradeNetwork, true);
        break;

      case 0:
        // run() picks this up on its next tick and counts the units.
        state = 2;
        updateUi(true);
        break;
      }
    }
    else if (view.getTag() == "cancel")
    {
      // The network to disconnect is carried on the view under modelObjectTag; any other object is
      // ignored.
      Object retainer = view.getTag(R.string.modelObjectTag);
      if (retainer instanceof Network2)
      {
        ((Network2)retainer).disconnect();
      }
    }
    else if (view.getId() == R.id.cancel_button)
    {
      UiUtils.warningShown = false;
      UiUtils.showWarning((Casa)requireActivity(), "ExtendedUpgradeCancel", -1,
                          R.string.extended_upgrade_cancel_warning,
                          R.string.text_cancel, new DialogClickListener2(this, 0), R.string.text_ignore, null);
    }
  }

  /**
   * The blocks run in order, so a state reached in one block can be handled by a later one in the
   * same tick: state 2 may end in 5 and go straight to the lock count, and state 9 may move to 10
   * and start pairing at once. updateUi runs at the end unless a block returned early.
   */
  @Override public final void run()
  {
    if (state == 2)
    {
      doneCount = 0;
      totalCount = 0;

      int oldCount = 0;
      StringBuilder builder = new StringBuilder();
      for (Unit unit : (ArrayList<Unit>)units)
      {
        // Units other than battery switches with firmware below 6412 count as old.
        boolean oldFirmware = !unit.mode.isBatterySwitch() && (unit.firmware < 6412);
        if (oldFirmware)
        {
          ++oldCount;
        }

        CpuType cpuType = unit.cpuType;
        // Units with unknown CPU are skipped; nRF51 units and nRF52 units with mode flags set are
        // listed as unsupported, and the rest count as done.
        if (cpuType != CpuType.CPU_unknown)
        {
          ++totalCount;
          if ((cpuType == CpuType.CPU_nRF51) || ((cpuType == CpuType.CPU_nRF52) && (unit.mode.modeFlags != 0)))
          {
            if (builder.length() > 0)
            {
              builder.append(", ");
            }
            builder.append(unit.name());
          }
          else
          {
            ++doneCount;
          }
        }
      }
      unsupportedUnitNames = builder.toString();

      // Until every unit reports a CPU type, the screen is refreshed and the count repeats next
      // tick; e.g. 5 units with 3 known stay in state 2.
      if (totalCount < units.size())
      {
        updateUi(true);
        return;
      }
      else
      {
        network.notifyChanged();

        // Any unsupported unit leads to state 3; otherwise old firmware leads to state 4, and with
        // neither the flow goes on to state 5 in this tick.
        if (doneCount < totalCount)
        {
          state = 3;
          updateUi(true);
          return;
        }
        else if (oldCount > 0)
        {
          state = 4;
          updateUi(true);
          return;
        }
        else
        {
          state = 5;
        }
      }
    }

    if ((state == 5) || (state == 6))
    {
      // Example: requiredCount 3 with 2 of 5 units locked gives state 6; with none locked, an
      // update starts if none runs.
      totalCount = units.size();
      doneCount = 0;
      for (Unit unit : (ArrayList<Unit>)units)
      {
        if (unit.locked)
        {
          ++doneCount;
        }
      }

      if (doneCount >= requiredCount)
      {
        upgradeNetwork = null;
        // The first network of extended grade sharing this network's visitorKey is taken; found
        // means state 8, none means state 7.
        for (Network2 network : (ArrayList<Network2>)((Casa)requireActivity()).domain.getNetworks())
        {
          if ((network.grade == FirmwareGrade.FirmwareGradeExtended)
            && Arrays.equals(network.visitorKey, this.network.visitorKey))
          {
            upgradeNetwork = network;
            break;
          }
        }
        if (upgradeNetwork != null)
        {
          state = 8;
        }
        else
        {
          state = 7;
        }
      }
      else if (doneCount != 0)
      {
        state = 6;
        updateUi(true);
        return;
      }
      else if (upgradeTask == null)
      {
        // Only non-battery-switch units reached through a BluetoothGatewayConnection qualify. The
        // loop keeps the candidate with the largest getSignalQuality value.
        BtDeviceConnection device = null;
        if (network != null)
        {
          for (Unit unit : (ArrayList<Unit>)network.getUnits())
          {
            Device d = unit.getDevice();
            if ((d instanceof BluetoothGatewayConnection) && !unit.mode.isBatterySwitch())
            {
              BtDeviceConnection gateway = (BluetoothGatewayConnection)d;
              // Only a strictly stronger signal replaces the candidate, so ties keep the earlier
              // unit.
              if ((device == null)
                || (device.getSignalQuality() < gateway.getSignalQuality()))
              {
                device = gateway;
              }
            }
          }
          if (device != null)
          {
            // upgradeTask is set before confirmation, so later ticks start no second update while
            // the confirmation is pending.
            upgradeTask = new FirmwareUpdater(device, null, FirmwareGrade.FirmwareGradeExtendedUpgrade, false, false);
            UpdatePage.confirmTedUpdate((Casa)requireActivity(), device, new PendingResultCallback(this, 0));
          }
        }
      }
    }

    if ((state == 9) && (pairingDevice == null) && (upgradeNetwork != null))
    {
      // Enough units done: move to battery switch pairing with the count reset when requiredPairs
      // is positive, else to state 12.
      if (totalCount >= requiredCount)
      {
        if (requiredPairs > 0)
        {
          state = 10;
          totalCount = 0;
        }
        else
        {
          state = 12;
        }
        updateUi(true);
      }
      else
      {
        // find most suitable unit for pairing to start
        for (BtDeviceConnection connection : (ArrayList<BtDeviceConnection>)((Casa)requireActivity()).bluetoothConnector.copyDevices())
        {
          // Candidates are secure connections with no unit id whose address belongs to a unit of
          // the upgraded network; the strongest signal wins.
          if ((connection instanceof SecureConnection)
            && !connection.hasUnitId()
            && (upgradeNetwork.findUnitByAddress(connection.getAddress2()) != null))
          {
            if ((pairingDevice == null) || (connection.getSignalQuality() > pairingDevice.getSignalQuality()))
            {
              pairingDevice = connection;
            }
          }
        }
        if (pairingDevice != null)
        {
          Unit unit = upgradeNetwork.findUnitByAddress(pairingDevice.getAddress2());
          DeviceLog.info(this + " pairNextUnit: device=" + pairingDevice + ", unit=" + unit);

          if (unit != null)
          {
            ((Casa)requireActivity()).bluetoothConnector.updateFixtureConfig(pairingDevice, unit, true, new PageRefreshCallback(this, 0));
          }
        }
      }
    }
    if ((state == 10) && (pairingDevice == null) && (upgradeNetwork != null))
    {
      if (totalCount >= requiredPairs)
      {
        state = 12;
        updateUi(true);
      }
      else
      {
        // find the best connected battery switch of this network for pairing
        for (BtDeviceConnection connection : (ArrayList<BtDeviceConnection>)((Casa)requireActivity()).bluetoothConnector.copyDevices())
        {
          // Candidates here are non-secure connections of the source network whose fixture is a
          // battery switch and whose address is in the upgraded network.
          if (!(connection instanceof SecureConnection)
            && (connection.network == network)
            && (connection.getFixture() != null)
            && connection.getFixture().isBatterySwitch()
            && (upgradeNetwork.findUnitByAddress(connection.getAddress2()) != null))
          {
            if ((pairingDevice == null) || (connection.getSignalQuality() > pairingDevice.getSignalQuality()))
            {
              pairingDevice = connection;
            }
          }
        }
        if (pairingDevice != null)
        {
          // pairingDevice stays set, blocking new choices in state 10, until something clears it,
          // such as event class 6 in onProgress.
          pairingDevice.pairUnit(new PendingResultCallback(this, 1));
        }
      }
    }

    // State 11 repeats the configuration push on every tick while it lasts.
    if (state == 11)
    {
      pairUnits();
    }

    // update displayed state
    updateUi(true);
  }
}
