/*
 * Lets the user assign a set of detected devices to a network. On start, selectedUnits is filled
 * from the activity's notified devices and a one-second timer is scheduled; run() posts UI-thread
 * work while the page is visible. updateUnitList rebuilds the device cells, and updateHeader works
 * out the shared grade, the matching network and the button labels from the same selection. A
 * click on the first button opens a network list, assigns the one matching network, or creates a
 * new one; assignNetwork then asks that network for the admin role. processNextUnit walks
 * pendingUnits by index, sends each eligible device its network configuration, and at the end
 * either leaves the page or restores the buttons and timer.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.actions.TaggedDispatcher;
import app.device.Device;
import app.dispatch.TaskDispatcher;
import app.log.DeviceLog;
import app.model.FirmwareGrade;
import app.model.KeyRole;
import app.tasks.DispatchTask;
import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;

/**
 * The fragment is its own click listener and domain listener, and its run() is the callback handed
 * to the refresh task.
 */
public class DeviceAssignFragment extends BaseScreenFragment implements Runnable {

	public TextView allButton;
	public TextView noneButton;
	public BluetoothConnector connector;

	/**
	 * Units currently listed on the page; replaced from the activity's notified devices, and
	 * cleared in onStop and when an unfinished pass ends.
	 */
	public final ArrayList selectedUnits = new ArrayList();
	/**
	 * Walked in order by processNextUnit, using index as the cursor.
	 */
	public final ArrayList pendingUnits = new ArrayList();
	/**
	 * Units that processNextUnit skipped because isPairingRequired returned true; when every
	 * selected unit is here, the pass shows a mismatch dialog.
	 */
	public final ArrayList doneUnits = new ArrayList();

	public DispatchTask refreshTask;
	public Timer refreshTimer;
	/**
	 * Position in pendingUnits of the next unit to process; post-incremented once per unit.
	 */
	public int index;

	/**
	 * Grade shared by every selected unit, or null when grades differ or nothing is selected.
	 */
	public FirmwareGrade selectedGroup;
	public Network2 selectedNetwork;
	/**
	 * When true, the first button opens a network list instead of assigning directly.
	 */
	public boolean needsNetworkPicker;
	/**
	 * Set when the first button is clicked and cleared when processNextUnit finishes; while true,
	 * updateHeader does nothing.
	 */
	public boolean pickingNetwork;

	/**
	 * Inflated once and reused by createChildView; released in onDestroy.
	 */
	public View rootView;

	@Override
	public final void onCreate(Bundle b) {
		super.onCreate(null);
		// processNextUnit raises and lowers this connector's connecting flag around each pass.
		this.connector = ((Casa) this.requireActivity()).bluetoothConnector;
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		this.rootView = null;
		}

	@Override
	public final void onDetach() {
		super.onDetach();
		// Restores the activity's navigation state; updateUnitList and processNextUnit do the same
		// three assignments when they leave the page.
		UI ui = ((Casa) this.requireActivity()).ui;
		ui.deviceFoundPage = null;
		ui.navigating = false;
		ui.allowNavigation = true;
		}

	@Override
	public final void onPause() {
		// Paired with onResume, so onNetworkDeleted and onDomainLoaded arrive only while the page
		// is resumed.
		super.onPause();
		((Casa) this.requireActivity()).domain.removeListener(this);
		}


	@Override
	public final void onNetworkDeleted(Network2 network) {
		// A deleted network can change how many networks match the grade, so the header and button
		// text are recomputed.
		updateHeader(true);
	}


	@Override
	public final void onResume() {
		super.onResume();
		((Casa) this.requireActivity()).domain.addListener(this);
		}

	@Override
	public final void onStop() {
		super.onStop();
		// onPrepareStart recreates the timer, because stopRefresh leaves refreshTimer null.
		this.stopRefresh();
		this.selectedUnits.clear();
		}

	@Override
	public final View createChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DeviceLog.debug(this + "onCreateView");

		// A new view is inflated when none exists yet or the cached one still has a parent, since
		// a view cannot be attached to two parents.
		if (this.rootView == null || this.rootView.getParent() != null) {
			this.rootView = inflater.inflate(2131492932, container, false);
			}

		return this.rootView;
	}

	@Override
	public final void setupToolbarButtons() {
		super.setupToolbarButtons();
		PageActionBar header = this.obtainToolbarController();
		if (header != null) {
			ArrayList units = this.selectedUnits;
			// Exactly one unit uses the singular string; any other count, zero included, is
			// formatted into the plural string, e.g. 3 units give the value 3.
			header.setTitle(units.size() == 1 ? UiUtils.getString((Casa) this.requireActivity(), 2131821080)
					: UiUtils.formatString((Casa) this.requireActivity(), 2131821079, Integer.valueOf(units.size())));
		}
	}

	@Override
	public final void onPrepareStart() {
		View v = this.getView();
		// Without a view, the buttons stay unset and no timer starts.
		if (v == null) {
			return;
			}

		this.allButton = ((TextView) v.findViewById(2131296737));
		this.allButton.setTextColor(UiUtils.primaryTextColor);
		this.noneButton = ((TextView) v.findViewById(2131296739));
		this.noneButton.setTextColor(UiUtils.primaryTextColor);

		((LinearLayout) v.findViewById(2131296738)).setOnClickListener(this);
		((LinearLayout) v.findViewById(2131296740)).setOnClickListener(this);

		ArrayList units = this.selectedUnits;
		units.clear();
		units.addAll(((Casa) this.requireActivity()).ui.refreshNotifiedDevices());
		// Only one timer is created; a delay of 0 and a period of 1000 ms make the first tick run
		// at once.
		if (this.refreshTimer == null) {
			this.refreshTimer = new Timer();
			this.refreshTask = new DispatchTask(10, this);
			this.refreshTimer.schedule(this.refreshTask, 0L, 1000L);
			}

		this.updateHeader(false);
	}

	/**
	 * Runs only while a view exists and the page is attached; refreshToolbar also rebuilds the
	 * title, which depends on the unit count.
	 */
	public final void updateHeader(boolean refreshToolbar) {
		if (this.getView() != null && !this.isDetached()) {
			if (!this.pickingNetwork) {
				if (refreshToolbar) {
					this.setupToolbarButtons();
					}

				// All selected units must share one grade, otherwise there is none.
				FirmwareGrade g = null;
				Iterator i = this.selectedUnits.iterator();
				while (i.hasNext()) {
					Device d = (Device) i.next();
					if (g == null) {
						g = d.getGrade();
						continue;
						}

					if (d.getGrade() != g) {
						g = null;
						break;
						}
					}

				this.selectedGroup = g;
				// Mixed grades, or an empty selection, force the network picker and drop any
				// chosen network.
				if (g == null) {
					this.needsNetworkPicker = true;
					this.selectedNetwork = null;
					String text = UiUtils.getString((Casa) this.requireActivity(), 2131821074);

					this.allButton.setText(text);
					} else {
					this.needsNetworkPicker = false;

					// Counts the domain's networks of the shared grade; selectedNetwork is left on
					// the last match.
					Iterator itr = ((Casa) this.requireActivity()).domain.getNetworks().iterator();
					int selectedKeysCount = 0;
					while (itr.hasNext()) {
						Network2 n = (Network2) itr.next();
						if (n.grade == g) {
							selectedKeysCount++;
							this.selectedNetwork = n;
							}
						}

					// The match is kept only when it is unique; with 2 matches, selectedNetwork
					// becomes null here.
					if (selectedKeysCount != 1) {
						this.selectedNetwork = null;
						}

					String buttonText = null;
					// No match gives one of two fixed strings, and exactly one match gives a label
					// formatted with that network's name; with several matches, the domain's
					// selected network is used when it has the admin role, has the same grade and
					// is not a demo, and otherwise the picker is needed. Each case has a singular
					// and a plural form chosen by the unit count.
					if (selectedKeysCount != 0) {
						if (selectedKeysCount != 1) {
							Network2 activeNetwork = ((Casa) this.requireActivity()).domain.selectedNetwork;
							if (activeNetwork != null && activeNetwork.hasRole(KeyRole.RoleAdmin) && activeNetwork.grade == this.selectedGroup && !activeNetwork.isDemo()) {
								this.selectedNetwork = activeNetwork;
								boolean moreThanOneSelected = this.selectedUnits.size() > 1;
								if (moreThanOneSelected) {
									buttonText = UiUtils.formatString((Casa) this.requireActivity(), 2131821072, this.selectedNetwork.name);
									} else {
									buttonText = UiUtils.formatString((Casa) this.requireActivity(), 2131821075, this.selectedNetwork.name);
									}
								} else {
								this.needsNetworkPicker = true;

								boolean moreThanOneSelected = this.selectedUnits.size() > 1;

								if (moreThanOneSelected) {
									buttonText = UiUtils.getString((Casa) this.requireActivity(), 2131821074);
									} else {
									buttonText = UiUtils.getString((Casa) this.requireActivity(), 2131821077);
									}

								}
							} else {
							boolean moreThanOneSelected = this.selectedUnits.size() > 1;
							if (moreThanOneSelected) {
								buttonText = UiUtils.formatString((Casa) this.requireActivity(), 2131821072, this.selectedNetwork.name);
								} else {
								buttonText = UiUtils.formatString((Casa) this.requireActivity(), 2131821075, this.selectedNetwork.name);
								}
							}
						} else {
						boolean moreThanOneSelected = this.selectedUnits.size() > 1;
						if (moreThanOneSelected) {
							buttonText = UiUtils.getString((Casa) this.requireActivity(), 2131821073);
							} else {
							buttonText = UiUtils.getString((Casa) this.requireActivity(), 2131821076);
							}
						}

					this.allButton.setText(buttonText);
					}

				this.noneButton.setText(2131821081);
			} else {
				return;
				}

			return;
			}
	}

	/**
	 * Replaces the selection, then, only while the page is visible, brings the list's child views
	 * into line with it.
	 */
	public final void updateUnitList(ArrayList newCandidates) {
		ArrayList units = this.selectedUnits;
		units.clear();
		units.addAll(newCandidates);
		View v = this.getView();
		if (v != null && !this.isDetached() && this.isVisible()) {
			// An empty selection leaves the page, but the list below is still brought into line.
			if (units.isEmpty()) {
				UI ui = ((Casa) this.requireActivity()).ui;
				ui.deviceFoundPage = null;
				ui.navigating = false;
				ui.allowNavigation = true;
				((Casa) this.requireActivity()).getSupportFragmentManager().popBackStack();
			}

			ViewGroup foundDeviceList = (ViewGroup) v.findViewById(2131296741);
			// The leading divider is added only once, to an empty list.
			if (foundDeviceList.getChildCount() == 0) {
				foundDeviceList.addView(UiUtils.createDivider((Casa) this.requireActivity()));
				}

			Casa casa = (Casa) this.requireActivity();
			boolean changedList = false;

			// Child 0 is the leading divider, unit i is shown at child i + 1.
			for(int i = 0; i < Math.max(units.size(), foundDeviceList.getChildCount()); i++) {
				Device theDevice = null;
				CellViewHolder cellViewHolder;
				View cell;
				if (i < units.size()) {
					theDevice = (Device) units.get(i);
					}

				// A cell exists at position i only while i + 1 is below the child count.
				if (i < foundDeviceList.getChildCount() - 1) {
					cell = foundDeviceList.getChildAt(i + 1);
					} else {
					cell = null;
					}

				if (theDevice == null) {
					if (cell == null) {
						break;
						}

					foundDeviceList.removeView(cell);
					// Removal shifts the later children down, so the same index is checked again.
					--i;
				} else {
					// Rebinding an existing cell skips changedList, so the header is refreshed
					// only when cells are added or removed.
					cellViewHolder = CellViewHolder.fromView(cell);
					if (cellViewHolder != null) {
						cellViewHolder.bind(theDevice, true);
						continue;
						}

					LinearLayout newCell = new LinearLayout(casa);
					newCell.setOrientation(LinearLayout.VERTICAL);
					// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width and the height of
					// the content.
					ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(-1, -2);
					newCell.setLayoutParams(new LinearLayout.LayoutParams(marginParams));
					ViewGroup cellLayout = (ViewGroup) casa.getLayoutInflater().inflate(2131492979, null);
					newCell.addView(cellLayout);
					View divider = UiUtils.createDivider(casa);
					newCell.addView(divider);
					cellViewHolder = new CellViewHolder(casa, theDevice, newCell);
					// The holder is stored as the cell's tag.
					newCell.setTag(cellViewHolder);

					// A child without a holder is replaced by the new cell at the same position.
					if (cell != null) {
						foundDeviceList.removeView(cell);
						foundDeviceList.addView(newCell, i + 1);
						} else {
						foundDeviceList.addView(newCell);
						}
					}

				changedList = true;
				}

			if (changedList) {
				this.updateHeader(true);
				}

			return;
			}
	}


	public final void setButtonsEnabled(boolean enabled) {
		this.allButton.setEnabled(enabled);
		// Disabled buttons are drawn at one-third opacity; onClick ignores clicks while the first
		// button is disabled.
		this.allButton.setAlpha(enabled ? 1.0F : (float) 0.33);
		this.noneButton.setEnabled(enabled);
		this.noneButton.setAlpha(enabled ? 1.0F : (float) 0.33);
		}

	public final void stopRefresh() {
		// Both references are nulled so onPrepareStart and processNextUnit can schedule a fresh
		// timer.
		if (this.refreshTask != null) {
			this.refreshTask.cancel();
			this.refreshTask = null;
			}

		if (this.refreshTimer != null) {
			this.refreshTimer.purge();
			this.refreshTimer.cancel();
			this.refreshTimer = null;
			}

		}

	@Override
	public final void onClick(final View v) {
		if (v.getTag() == "back") {
			((Casa) this.requireActivity()).getSupportFragmentManager().popBackStack();
			} else if (v.getTag() instanceof Network2) {
			((Casa) this.requireActivity()).getSupportFragmentManager().popBackStack();
			// A network picked from the list closes the list page before the assignment starts.
			this.assignNetwork((Casa) this.requireActivity(), (Network2) v.getTag());
			} else if (this.allButton != null && this.allButton.isEnabled()) {
			if (v.getId() == 2131296738) {
				// Set before any branch, so the header stays fixed until processNextUnit ends the
				// pass.
				this.pickingNetwork = true;
				NetworkListPage listPage;
				if (this.needsNetworkPicker) {
					// Mode 0 here and mode 1 below give the two list pages different filters.
					ViewStateFilter itemFilter = new ViewStateFilter(this, 0);
					listPage = (NetworkListPage) UI.openPage((Casa) this.requireActivity(), "showNetworks", NetworkListPage.class, true, true, this.parentScreen, null, null);

					listPage.init(((Casa) this.requireActivity()).domain, UiUtils.getString((Casa) this.requireActivity(), 2131821083), new TaggedDispatcher(this, 20, itemFilter));

					listPage.networkFilter = itemFilter;
					} else if (this.selectedNetwork != null) {
					this.assignNetwork((Casa) this.requireActivity(), this.selectedNetwork);
					} else {
					// No network of the grade exists, so one is made with that grade, added to the
					// domain and assigned.
					Network2 network = ((Casa) this.requireActivity()).domain.createNetwork();
					network.initializeNew(this.selectedGroup);
					((Casa) this.requireActivity()).domain.addNetwork(network);
					this.assignNetwork((Casa) this.requireActivity(), network);
					}
				} else if (v.getId() == 2131296740) {
				// The second button always opens the list page, with filter mode 1 and a
				// TaskDispatcher.
				NetworkListPage listPage = (NetworkListPage) UI.openPage((Casa) this.requireActivity(), "showNetworks", NetworkListPage.class, true, true, this.parentScreen, null, null);

				ViewStateFilter itemFilter = new ViewStateFilter(this, 1);
				listPage.networkFilter = itemFilter;
				listPage.init(((Casa) this.requireActivity()).domain, UiUtils.getString((Casa) this.requireActivity(), 2131821083), new TaskDispatcher(this, itemFilter, listPage, 7));
				}
			}

	}

	/**
	 * The list is refreshed from the notified devices first; the PairingCallback then receives the
	 * result of the admin-role request.
	 */
	public final void assignNetwork(final Casa casa, final Network2 targetNetwork) {
		this.updateUnitList(casa.ui.refreshNotifiedDevices());

		targetNetwork.requireRole(KeyRole.RoleAdmin, new PairingCallback(this, targetNetwork, casa));
	}

	@Override
	public final void run() {
		// Called on the timer thread. View work is posted to the UI thread, and only while isVisible()
		// holds.
		if (this.isVisible()) {
			((Casa) this.requireActivity()).runOnUiThread(new PageRunnable(4, this));
			}

	}

	@Override
	public final void onDomainLoaded() {
		// Loading the domain can change the set of networks, so the header is recomputed.
		this.updateHeader(true);
	}

	public final void processNextUnit(Casa casa) {
		//
		// Works through the pending units one at a time. Units that need
		// no connection are handled by re-entering directly; the others
		// are handed to the connector together with a callback.
		//
		boolean hasNext = true;
		// The pass ends when the cursor is past the end, or when either list is empty.
		if (this.index >= this.pendingUnits.size() || this.pendingUnits.isEmpty() || this.selectedUnits.isEmpty()) {
			hasNext = false;
			}

		if (hasNext) {
			int index = this.index++;
			Device device = (Device) this.pendingUnits.get(index);

			// Units for which isPairingRequired returns true are recorded as done and are never
			// connected.
			if (NearestDevicePage.isPairingRequired(casa, device, this.selectedNetwork)) {
				this.doneUnits.add(device);
				this.processNextUnit(casa);
				return;
			}

			// Stays true while units are being sent and is cleared when the pass ends.
			this.connector.connecting = true;

			int selectedIndex = this.selectedUnits.indexOf(device);

			// Only units that have an address, report state 0 and are still selected are sent; any
			// other unit is skipped by moving straight to the next one.
			if (device.getAddress2() != null && device.getState() == 0 && selectedIndex != -1) {
				View view = this.getView();
				ViewGroup viewGroup;
				if (view != null) {
					viewGroup = (ViewGroup) view.findViewById(2131296741);
				} else {
					viewGroup = null;
				}

				// Cells follow the leading divider, so the unit's cell is one further on.
				CellViewHolder cellViewHolder = CellViewHolder.fromView(viewGroup != null ? (ViewGroup) viewGroup.getChildAt(selectedIndex + 1) : null);

				// The cell is checked against the unit, because the list can change between
				// passes; a match starts the pulse animation and locks the cell's colour.
				if (cellViewHolder != null && cellViewHolder.device.equals(device)) {
					ObjectAnimator animator = cellViewHolder.pulseAnimator;
					if (animator != null) {
						animator.start();
					}

					cellViewHolder.colorLocked = true;
				}

				Network2 network = this.selectedNetwork;
				UiThreadResultCallback callback = new UiThreadResultCallback(this, casa, cellViewHolder, device);
				// The callback carries the cell holder, which may be null, together with the
				// device, and it is called back on the UI thread.
				BluetoothConnector.updateNetworkConfig(device, network, null, true, callback);
			} else {
				this.processNextUnit(casa);
				}

		} else {
			this.connector.connecting = false;
			this.pickingNetwork = false;
			// When every selected unit was skipped, a mismatch dialog is shown using the mode of
			// selectedNetwork.
			if (!this.doneUnits.isEmpty() && this.selectedUnits.size() == this.doneUnits.size()) {
				NearestDevicePage.createMismatchDialog(casa, this.doneUnits, this.selectedNetwork.mode);
			}

			// With nothing selected or every unit done, the timer stops, the page closes and the
			// network is opened; the reference is read before selectedNetwork is cleared.
			if (this.selectedUnits.isEmpty() || this.doneUnits.size() == this.selectedUnits.size()) {
				this.stopRefresh();
				UI ui = casa.ui;
				ui.deviceFoundPage = null;
				ui.navigating = false;
				ui.allowNavigation = true;

				casa.getSupportFragmentManager().popBackStack();

				Network2 selectedNetworkRef = this.selectedNetwork;
				casa.ui.openNetwork(selectedNetworkRef, true);
				this.selectedNetwork = null;
				return;
				}

			// Otherwise the page stays open: the header and buttons come back, the timer restarts
			// and the selection is cleared.
			this.updateHeader(true);
			this.setButtonsEnabled(true);
			if (this.refreshTimer == null) {
				this.refreshTimer = new Timer();
				this.refreshTask = new DispatchTask(10, this);
				this.refreshTimer.schedule(this.refreshTask, 0L, 1000L);
				}

			this.selectedUnits.clear();
			}

		}
}
