/*
 * Lets the user edit one control action of a network unit. setAction stores a copy beside the
 * caller's original, createChildView inflates the editor layout, and onPrepareStart rebuilds a
 * type row plus one row per parameter of the current action type each time it runs. Taps on those
 * rows arrive in onClick, which opens a type list, an item, unit, option or duration picker, or
 * flips a boolean in place; each picker gets a listener or callback object that carries this page
 * and the edited parameter. updateDoneButton recomputes the changed flag that enables the toolbar
 * Done entry, and Done gives the copy an id, pops the page and reports through the DoneCallback.
 */
package veldenia.ambi.pages;


import app.model.Scene;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import veldenia.ambi.R;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;
import types.ControlTypes;
import errors.ErrorLog;
import app.bluetooth.gatt.DoneCallback;
import veldenia.ambi.pages.PageCallback;
import listeners.FadeTimeListener;
import app.log.DeviceLog;
import app.model.ActionParameter;
import app.model.CellListItem;
import app.model.ControlAction;
import app.model.ControlActionType;
import app.model.ControlPriority;
import app.model.Displayable;
import app.model.FirmwareGrade;
import app.model.FixtureControl;
import app.model.Parameter;
import app.model.ParameterDirection;
import app.model.ParameterOption;
import app.model.ParameterValueType;
import app.model.Unit;
import app.model.Fixture;
import tasks.ActionFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ControlActionEditPage extends BaseScreenFragment {
	// action types offered for each list type, null entries separate sections
	public final ControlActionType[][] typeTable= new ControlActionType[][] {
			{ ControlActionType.ControlActionTypeNone, null, ControlActionType.ControlActionTypeDimAndSave, ControlActionType.ControlActionTypeCycleModes,
					null, ControlActionType.ControlActionTypeControlScenes, ControlActionType.ControlActionTypeCycleScenes, ControlActionType.ControlActionTypeActiveStandby, ControlActionType.ControlActionTypePrioritySwitch, ControlActionType.ControlActionTypeEmergency,
					null, ControlActionType.ControlActionTypePresence, ControlActionType.ControlActionTypePresenceAndAbsence, ControlActionType.ControlActionTypeAbsence,
					null, ControlActionType.ControlActionTypeResumeAutomationGroup, ControlActionType.ControlActionTypeResumeAutomationNetwork },
			{ ControlActionType.ControlActionTypeNone, null, ControlActionType.ControlActionTypeControlUnit, ControlActionType.ControlActionTypeControlUnitElement,
					ControlActionType.ControlActionTypeControlGroup, ControlActionType.ControlActionTypeControlScene, ControlActionType.ControlActionTypeControlNetwork, ControlActionType.ControlActionTypePrioritySwitch, ControlActionType.ControlActionTypePresetAction,
					null, ControlActionType.ControlActionTypeControlUnitTemperature, ControlActionType.ControlActionTypeControlGroupColorTemperature,
					ControlActionType.ControlActionTypeControlNetworkColorTemperature, null, ControlActionType.ControlActionTypeCycleScenes, ControlActionType.ControlActionTypeActiveStandby,
					null, ControlActionType.ControlActionTypePresence, ControlActionType.ControlActionTypePresenceAndAbsence, ControlActionType.ControlActionTypeAbsence,
					null, ControlActionType.ControlActionTypeResumeAutomationGroup, ControlActionType.ControlActionTypeResumeAutomationNetwork,
					null, ControlActionType.ControlActionTypeCycleModes },
			{ ControlActionType.ControlActionTypeNone,
					null, ControlActionType.ControlActionTypePresence, ControlActionType.ControlActionTypePresenceAndAbsence, ControlActionType.ControlActionTypeAbsence,
					null, ControlActionType.ControlActionTypeResumeAutomationGroup, ControlActionType.ControlActionTypeResumeAutomationNetwork },
			{ ControlActionType.ControlActionTypeNone, null, ControlActionType.ControlActionTypeControlUnit, ControlActionType.ControlActionTypeControlUnitElement, ControlActionType.ControlActionTypeControlGroup,
					ControlActionType.ControlActionTypeControlScene, ControlActionType.ControlActionTypeControlNetwork, ControlActionType.ControlActionTypePrioritySwitch,
					null, ControlActionType.ControlActionTypeControlUnitTemperature, ControlActionType.ControlActionTypeControlGroupColorTemperature, ControlActionType.ControlActionTypeControlNetworkColorTemperature,
					null, ControlActionType.ControlActionTypeCycleScenes, ControlActionType.ControlActionTypeActiveStandby, 
					null, ControlActionType.ControlActionTypeResumeAutomationGroup, ControlActionType.ControlActionTypeResumeAutomationNetwork,
					null, ControlActionType.ControlActionTypeCycleModes },
			{ ControlActionType.ControlActionTypeNone, null, ControlActionType.ControlActionTypeControlUnit, ControlActionType.ControlActionTypeControlUnitElement, ControlActionType.ControlActionTypeControlGroup,
					ControlActionType.ControlActionTypeControlScene, ControlActionType.ControlActionTypeControlNetwork, ControlActionType.ControlActionTypePrioritySwitch,
					null, ControlActionType.ControlActionTypeResumeAutomationGroup, ControlActionType.ControlActionTypeResumeAutomationNetwork },
			{ ControlActionType.ControlActionTypeNone,
					null, ControlActionType.ControlActionTypeControlUnit, ControlActionType.ControlActionTypeControlUnitElement, ControlActionType.ControlActionTypeControlGroup,
					ControlActionType.ControlActionTypeControlScene, ControlActionType.ControlActionTypeControlNetwork, ControlActionType.ControlActionTypePrioritySwitch,
					null, ControlActionType.ControlActionTypeResumeAutomationGroup, ControlActionType.ControlActionTypeResumeAutomationNetwork },
					};
	/**
	 * Told of success once Done is tapped; may stay null, in which case Done only pops the page.
	 */
	public DoneCallback callback;
	/**
	 * action is the working copy that every editor writes to; originalAction is the caller's
	 * object, kept only for the equality test and for reading its former type when Done is tapped.
	 */
	public ControlAction action, originalAction;
	public Unit network;
	public ViewGroup container;
	/**
	 * titleRes is formatted with index only when title is null.
	 */
	public int titleRes;
	public String title;
	public int typeIndex;
	/**
	 * isNew must be set before setAction, because setAction reads it to start changed as true;
	 * changed decides whether the Done entry is enabled.
	 */
	public boolean isNew, changed;
	public int index;

	public ControlActionEditPage() {
		super();
	}

	/**
	 * Must run before the page is shown, since onPrepareStart and setupToolbarButtons read these
	 * fields. The copy, not the caller's action, gets the new index, so the original stays as it
	 * was for the comparison in updateDoneButton.
	 */
	public final void setAction(Unit network, ControlAction action, int index, int titleRes, String title, int typeIndex) {
		this.network = network;
		this.index = index;
		this.action= action.copy();
		this.originalAction= action;
		this.titleRes = titleRes;
		this.title = title;
		this.typeIndex = typeIndex;
		changed = false;
		this.action.index = index;
		if (isNew) 
			changed = true;
	}

	@Override
	public final View createChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DeviceLog.debug(this+"onCreateView");
		container= UiUtils.inflateLayout((Casa) requireActivity(), inflater, container, R.layout.scene_editor_fragment, true);
		this.container= (ViewGroup) container.getChildAt(0);
		return container;
	}

	@Override
	public final void setupToolbarButtons() {
		super.setupToolbarButtons();
		PageActionBar actionBar = obtainToolbarController();
		// An explicit title wins; otherwise titleRes is formatted with the action's index as its
		// argument.
		if (actionBar != null)
			actionBar.setTitle(title != null
					? title : UiUtils.getFormattedString((Casa) requireActivity(), titleRes, Integer.valueOf(index)));

		// The "done" tag given here is the very literal that onClick compares against, and changed
		// sets whether the entry is enabled.
		actionBar = obtainToolbarController();
		if (actionBar !=null) {
			actionBar.showTrailingText(UiUtils.getString((Casa) requireActivity(), R.string.option_done),
					"done", null, this, changed);
		}
	}

	@Override
	public final void onPrepareStart() {
		// There is nothing to fill until createChildView has run.
		if (container == null) return;
		final Casa activity = (Casa) requireActivity();
		container.setBackgroundColor(activity.getResources().getColor(R.color.standard_background, null));
		View killSwitchRow = container.findViewById(R.id.action_type_row);
		// The type row is inserted only once, at child position 2; later runs find it by id and
		// just rebind it. The lookup after addView finds the row inside the inflated view, and
		// that inner view gets the click listener, matching the id test in onClick.
		if (killSwitchRow == null) {
			killSwitchRow= activity.getLayoutInflater().inflate(R.layout.action_type_row,null);
			container.addView(killSwitchRow, 2);
			killSwitchRow = killSwitchRow.findViewById(R.id.action_type_row);
			killSwitchRow.setOnClickListener(this);
			ImageView icon = killSwitchRow.findViewById(R.id.action_type_icon);
			activity.ui.updateViewTint(icon, true, false);
		}
		// Passing null as the selected type leaves the check image untouched, and true keeps the
		// row fully opaque.
		bindActionRow((Casa) requireActivity(), killSwitchRow, action.getType(), typeIndex, null, true);

		final ViewGroup parameterRows = container.findViewById(R.id.parameter_rows);
		// Rows are rebuilt from scratch on each run, so values set by pickers show up once the
		// page is prepared again.
		parameterRows.removeAllViews();
		ActionParameter[] parameters = action.getType().parameters;
		// On the regular firmware grade, parameters whose ordinal is above 14 are not offered.
		boolean reduced= network.context.grade== FirmwareGrade.FirmwareGradeRegular;
		if (null != parameters && parameters.length > 0) {
			View viewToAdd;
			for (ActionParameter parameter : parameters) {
				if (reduced && parameter.ordinal() > 14) 
					continue;
				if (parameter == ActionParameter.ActionParameterLocalControl && !network.isDimmableSwitch())
					continue;
				viewToAdd = null;
				// A parameter that gets no row here leaves viewToAdd null and is simply not added.
				if (network.context.protocolVersion < 3
						&& action.getType() == ControlActionType.ControlActionTypeCycleScenes && parameter == ActionParameter.ActionParameterIncludeOffUnits) {
					// not offered below protocol version 3
				} else {
					int kind= parameter.kind;
					// Kind 15 is shown as a slider built from an inline JSON description with a 0
					// to 100 percent range; its changes go through a ValueAdapter bound to this
					// parameter. Any failure is reported and leaves viewToAdd null, so the regular
					// row below is used instead.
					if (kind == 15) try {
						JSONObject jo= new JSONObject("{\"type\":\"slider\", \"name\":\""+UiUtils.getString((Casa) requireActivity(), R.string.fixture_control_slider_default_name)+"\",\"unit\":\"%\",\"min\":0,\"max\":100}");
						FixtureControl dimSlider= FixtureControl.fromJson((Casa) requireActivity(), jo);
						viewToAdd= activity.getLayoutInflater().inflate(dimSlider.getIconResIds()[0], null);
						viewToAdd.setBackgroundColor(activity.getResources().getColor(R.color.black, null));
						new FixtureControlView(null, dimSlider, viewToAdd, new ValueAdapter(this, parameter), false, (Casa) requireActivity(), null);
					} catch (Exception e) {
						ErrorLog.report("fake ", e, e);
						viewToAdd= null;
					}
					// regular row, also used when the slider could not be built
					if (viewToAdd == null) {
						viewToAdd= activity.getLayoutInflater().inflate(R.layout.parameter_row, null);
						View childView= viewToAdd.findViewById(R.id.parameter_control);
						// The parameter is stored as the tag so onClick can tell which parameter
						// the tapped row edits.
						childView.setTag(parameter);
						childView.setOnClickListener(this);

						ImageView icon= viewToAdd.findViewById(R.id.icon_image);
						TextView title= viewToAdd.findViewById(R.id.title_label);
						TextView text1 = viewToAdd.findViewById(R.id.text1_label);
						TextView text2 = viewToAdd.findViewById(R.id.text2_label);
						TextView description =  viewToAdd.findViewById(R.id.description_label);
						ToggleButton toggle = viewToAdd.findViewById(R.id.toggle);
						ImageView chevron= viewToAdd.findViewById(R.id.chevron_image);
						title.setText(parameter.titleId);
						icon.setImageDrawable(UiUtils.getDrawable(activity.getResources(), parameter.iconId));
						activity.ui.updateViewTint(icon, true, false);
						int descId = parameter.subtitleId;
						// The priority switch reuses the remove-manual parameter but shows its own
						// description for it.
						if (descId == R.string.action_send_timed_alerts_description && parameter == ActionParameter.ActionParameterRemoveManual
								&& action.getType() == ControlActionType.ControlActionTypePrioritySwitch)
							descId = R.string.action_remove_manual_priority_description;
						// A subtitle id of zero or less hides the description line.
						if (descId > 0)
							description.setText(descId);
						else
							description.setVisibility(View.GONE);
						String value = null;
						String secondValue = null;
						Object property = action.getProperty(parameter);
						if (null != property) {
							// ControlTypes.typeOf groups kinds into display categories: single
							// named values and plain values go to text1, collections show their
							// joined names in text2, and the rest format durations, times, preset
							// actions, targets, step levels or priorities. A null property leaves
							// both texts hidden.
							switch(ControlTypes.typeOf(kind)) {
							case 0:
							case 1:
							case 3:
								value= ((Displayable) property).name();
								break;
							case 2:
								value= property.toString();
								break;
							case 4:
							case 5:
							case 6:
								secondValue= Scene.joinNames((Iterable) property);
								break;
							case 7:
								value = ControlAction.formatShortDuration((Integer) action.getProperty(parameter));
								break;
							case 9:
								// A stored value of zero is shown as the sun-schedule start text
								// rather than as a zero duration.
								int secondsInDay= (Integer) action.getProperty(parameter);
								if (secondsInDay == 0)
									value= UiUtils.getString((Casa) requireActivity(), R.string.automation_sun_schedule_start);
								else
									value= ControlAction.formatShortDuration(secondsInDay);
								break;
							case 10:
								// The preset action and target are read from their own fields on
								// the action; the property only decides whether anything is shown.
								ControlActionType preAt= action.presetAction;
								value= ControlAction.actionName((Casa) requireActivity(), preAt);
								break;
							case 11:
								int pt= action.presetTarget;
								if (pt == 0)
									value= UiUtils.getString((Casa) requireActivity(), R.string.pushButton_assign_no_target);
								else {
									value= AddressFormat.format("#", pt);
								}
								break;
							case 12:
								// For example a stored step function of 26 shows as "±10%" through
								// describeLevel.
								value= describeLevel(action.getStepFunction());
								break;
							case 13:
								if (property instanceof ControlPriority) {
									ControlPriority priority= (ControlPriority) property;
									value= action.priorityName((Casa) requireActivity(), priority);
								}
								break;
							}
						}
						// Empty strings are treated like null and hide the text.
						if (value != null && !value.isEmpty()) {
							text1.setVisibility(View.VISIBLE);
							text1.setText(value);
						} else
							text1.setVisibility(View.GONE);
						if (secondValue != null && !secondValue.isEmpty()) {
							text2.setVisibility(View.VISIBLE);
							text2.setText(secondValue);
						} else
							text2.setVisibility(View.GONE);
						// This test uses the raw kind, not its category. For kind 9 the chevron
						// gives way to a toggle that starts from the property as a Boolean and
						// reports changes through a CheckedChangeListener bound to this row.
						if (kind == 9) {
							chevron.setVisibility(View.GONE);
							toggle.setVisibility(View.VISIBLE);
							toggle.setChecked((Boolean) property);
							toggle.setOnCheckedChangeListener(new CheckedChangeListener(this, parameter, childView, 0));
						} else
							toggle.setVisibility(View.GONE);
					}
				} 
				if (viewToAdd != null) {
					// A divider is placed above the disable-dimming row to start a new section.
					if (parameter == ActionParameter.ActionParameterDisableDimming)
						parameterRows.addView(UiUtils.createDivider((Casa) requireActivity()));
					parameterRows.addView(viewToAdd);
				}
			}
		}
	}

	/**
	 * Turns a step function value into a label: zero or less reads as off, 1 to 7 as a numbered
	 * profile, and 8 or more as a percentage of 255. For 26, 2600/255.0 is about 10.20, plus 0.1
	 * gives 10.30, printed with no decimals as "±10%".
	 */
	public final String describeLevel(int i) {
		if (i <= 0) 
			return UiUtils.getString((Casa) requireActivity(), R.string.cycle_modes_off);
		else if (i < 0x0008)
			return AddressFormat.format("Profile #", i);
		else {
			// The integer multiply runs before the float divide. The added 0.1 can change the
			// rounding: 14 gives 5.49, which would print "±5%" but becomes 5.59 and prints "±6%".
			float f= i * 100 / 255.0F + 0.1F;
			return String.format(Locale.US, "\u00b1%.0f%%", Float.valueOf(f));
		}
	}

	/**
	 * Fills a type row for showType. listType picks the title, description and icon variant: the
	 * description index is listType except that 4 maps to 1 and 5 to 4, and the icon index is 1
	 * for list types 3 to 5 and listType otherwise. For example listType 5 uses descriptions[4]
	 * and iconIds[1], so both arrays must be long enough for these indexes.
	 */
	public static void bindActionRow(Casa activity, View actionTypeRow, ControlActionType showType, int listType, ControlActionType selectedType, boolean enableRow) {
		View typeRow= actionTypeRow.findViewById(R.id.action_type_row);
		TextView mainText= typeRow.findViewById(R.id.action_type_title);
		mainText.setText(showType.titleForList(listType));
		TextView description= typeRow.findViewById(R.id.action_type_description);
		int descriptionIndex;
		switch (listType) {
		default:
			descriptionIndex= listType;
			break;
		case 4:
			descriptionIndex= 1;
			break;
		case 5:
			descriptionIndex= 4;
			break;
		}
		description.setText(showType.descriptions[descriptionIndex]);
		ImageView view= typeRow.findViewById(R.id.action_type_icon);
		int sel;
		switch (listType) {
		case 3:
		case 4:
		case 5:
			sel= 1;
			break;		
		default:
			sel= listType;
			break;
		}
		view.setImageDrawable(UiUtils.getDrawable(activity.getResources(), showType.iconIds[sel]));
		activity.ui.updateViewTint(view, true, false);
		// With a selected type given, the check is shown only on the matching row and the check
		// image is cleared on every other row.
		if (null != selectedType) {
			ImageView checkImage= typeRow.findViewById(R.id.action_type_check);
			Drawable checkDrawable= null;
			if (selectedType == showType)
				checkDrawable= ErrorLog.loadIcon(R.drawable.check_selection, activity);
			if (checkDrawable != null) 
				checkDrawable.setColorFilter(UiUtils.tintFilter);
			checkImage.setImageDrawable(checkDrawable);
		}
		// A disabled row is only dimmed to half alpha; click handling is not changed here.
		if (!enableRow) {
			mainText.setAlpha(0.5f);
			description.setAlpha(0.5f);
			view.setAlpha(0.5f); 
		}
	}

	/**
	 * Starts from whether the action is new or no longer equal to the original by ControlAction's
	 * equals. Any parameter that is null or an empty list then blocks Done, but some cases turn it
	 * back on: a presence type on a dimmable switch, any priority switch, or a type change to
	 * control unit, or to unit temperature when the network has a fixture sensor. These exceptions
	 * are only checked when the first test passed, so an unchanged existing action stays disabled.
	 */
	public final void updateDoneButton() {
		changed = isNew || !(Objects.equals(originalAction, action));
		if (changed) {
			ActionParameter[] parameters = action.getType().parameters;
			if (parameters != null && parameters.length > 0) {
				for (ActionParameter parameter : parameters) {
					Object p= action.getProperty(parameter);
					// Only a List counts as empty here; any other empty collection passes.
					if (p==null || (p instanceof List && ((Collection) p).isEmpty())) {
						changed= false;
						break;
					}
				}
			}
			if (!changed) {
				if (action.isPresenceType() && network.isDimmableSwitch())
					changed= true;
				if (action.getType() == ControlActionType.ControlActionTypePrioritySwitch)
					changed= true;
				if (action.getType() != originalAction.getType()) {
					if (action.getType() == ControlActionType.ControlActionTypeControlUnit)
						changed= true;
					else if (action.getType() == ControlActionType.ControlActionTypeControlUnitTemperature && network.hasFixtureSensor(null))
						changed= true;
				}

			}
		}
		PageActionBar actionBar = obtainToolbarController();
		if (actionBar !=null) {
			actionBar.showTrailingText(UiUtils.getString((Casa) requireActivity(), R.string.option_done),
					"done", null, this, changed);
		}

	}

	@Override
	public final void onClick(View view) {
		// Tags are compared by identity, which only matches when the tag is the same interned
		// string literal, such as the "done" passed to showTrailingText.
		if (view.getTag() == "back") {// BACK
			((Casa) requireActivity()).getSupportFragmentManager().popBackStack();
		} else if (view.getTag() == "done") {// DONE
			// The id is allocated on the copy before the page is popped; the callback itself only
			// receives true.
			action.allocateId(network);
			((Casa) requireActivity()).getSupportFragmentManager().popBackStack();
			// Moving away from the emergency type calls clearEmergency on the network context's
			// changes.
			if (originalAction.getType()== ControlActionType.ControlActionTypeEmergency 
					&& action.getType()!= originalAction.getType())
				network.context.changes.clearEmergency();
			if (callback != null)
				callback.onDone(true);
		} else if (view.getId() == R.id.action_type_row) {// BROWSE
			// The type list gets this list type's row of typeTable, the action copy and this page
			// as its parent, along with the same title data the toolbar uses.
			ControlListPage controlsPage = (ControlListPage) UI.openPage((Casa) requireActivity(), "ControlActionTypePage", ControlListPage.class, true, true, parentScreen, null, null);
			controlsPage.titleResId = titleRes;
			controlsPage.title = title;
			controlsPage.mode = typeIndex;
			controlsPage.titleArg = index;
			controlsPage.controls = typeTable[typeIndex];
			controlsPage.control = action;
			controlsPage.parentPage = this;
		} else {
			// Parameter rows carry their ActionParameter as tag; any other click is ignored.
			if (view.getTag() instanceof ActionParameter) {
				final ActionParameter editedParameter = (ActionParameter) view.getTag();
				int kind= editedParameter.kind;
				Object xValue= action.getProperty(editedParameter);
				final int subtitle= editedParameter.titleId;

				switch(ControlTypes.typeOf(kind)) {
				default:
					break;
				case 0:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				{
					// The preselection wraps a single value for categories 0, 2 and 3, copies a
					// collection for 4 to 6, and stays empty when the value is null.
					ArrayList assignedBoxes = new ArrayList();
					if (xValue != null) 
						switch(ControlTypes.typeOf(kind)) {
						case 0:
						case 2:
						case 3:
							assignedBoxes.add((Displayable) xValue);
							break;
						case 4:
						case 5:
						case 6:
							assignedBoxes.addAll((Collection) xValue);
							break;
						}

					// oneSelection is the selection mode code passed to the item page and its
					// listener: category 4 uses 3, 5 uses 6 for presence on a dimmable switch and
					// 4 otherwise, 6 keeps 2, and 0, 2 and 3 use 5 for a priority switch and 1
					// otherwise.
					int oneSelection= 2;
					switch(ControlTypes.typeOf(kind)) {
					case 4:
						oneSelection= 3;
						break;
					case 5:
						if (action.isPresenceType() && network.isDimmableSwitch())
							oneSelection= 6;
						else
							oneSelection= 4;
						break;
					case 6:
						break;
					default:
						if (action.getType() == ControlActionType.ControlActionTypePrioritySwitch)
							oneSelection= 5;
						else
							oneSelection= 1;
					}
					ArrayList items= new ArrayList();
					// Item sources go by raw kind: kind 4 lists the network's units, kind 3 lists
					// group cells with the current value passed along, and anything else takes
					// what network.context.isDemoOrExtended(true) returns.
					if (kind == 4)
						UiUtils.collectUnits(items, network);
					else if (kind == 3)
						CellListItem.collectGroupCells(network.context, (CellListItem) xValue, items);
					else {
						items.addAll(network.context.isDemoOrExtended(true));
					}
					ItemSelectPage dev= (ItemSelectPage) UI.openPage((Casa) requireActivity(), "SceneSelectPage", ItemSelectPage.class, true, true, parentScreen, null, null);
					dev.setItems(items, assignedBoxes, oneSelection, new ActionItemsListener(this, oneSelection, editedParameter));
				}
				break;
				case 1:
				{
					// Only action types with ordinal 0 or 6 restrict the unit picker, with filters
					// 19 and 20; every other type sees it unfiltered. The current value, cast to
					// Unit, is the one preselected entry.
					ActionFilter filter= null;
					int ordinal= action.getType().ordinal();
					if (ordinal == 0)
						filter= new ActionFilter(19);
					else if (ordinal == 6)
						filter= new ActionFilter(20);
					CellListFragment picker= (CellListFragment) BaseScreenFragment.initFragment((Casa) requireActivity(), CellListFragment.class.getName(), parentScreen, null, null, false);
					picker.setup(network.context, null, 2, Collections.singletonList((Unit) xValue),
							new MultiHolder(16, this, editedParameter, false), filter);
					UI.showPage((Casa) requireActivity(), picker, CellListFragment.class.getName(), true, true);
				}
				break;
				case 12:
					{
						Parameter param;
						try {
							// If the dimming options cannot be built as JSON, no page opens. The
							// current step function is preselected by its value.
							param = Parameter.fromJson(buildDimmingOptions(), null );
							ParameterOption value= param.findOption(action.getStepFunction());
							RadioOptionPage listPage = (RadioOptionPage) UI.openPage((Casa) requireActivity(), "ParameterOptionListPage", RadioOptionPage.class, true, true, parentScreen, null, null);
							listPage.initOptions(param, value, new ValueSetterCallback(this, editedParameter, 3));
						} catch (JSONException e1) {
							// options are not shown
						}
					}
					break;
				case 9:
					DurationEditPage page = (DurationEditPage) UI.openPage((Casa) requireActivity(), "IntervalPickerPage", DurationEditPage.class, true, true, parentScreen, null, null);
					// The picker opens in mode 3 with a range of 0 to 86459 and a limitSeconds of
					// 32400; the current value must be an Integer.
					page.setup(3, UiUtils.getString((Casa) requireActivity(), subtitle), 0, 86459, (Integer) xValue, false, null, 
							new ValueSetterCallback(this, editedParameter, 0));
					page.limitSeconds= 32400;
					break;
				case 13:
				{
					Parameter param;
					ControlPriority priority;
					// The owner's mode, when there is an owner, goes to Parameter.fromJson with
					// the priority options, and the parameter chooses between the active and
					// standby priority.
					Fixture mode= action.owner != null ? action.owner.mode : null;
					if (editedParameter == ActionParameter.ActionParameterPriorityA)
						priority= action.getPriority("priority.active");
					else
						priority= action.getPriority("priority.standby");
					try {
						param = Parameter.fromJson(buildPriorityOptions(), mode);
					} catch (JSONException e1) {
						// Without options there is nothing to pick, so the click does nothing.
						return;
					}
					ParameterOption option= param.findOption(priority.priorityValue);
					RadioOptionPage listPage = (RadioOptionPage) UI.openPage((Casa) requireActivity(), "ParameterOptionListPage", RadioOptionPage.class, true, true, parentScreen, null, null);
					listPage.initOptions(param, option, new ValueSetterCallback(this, editedParameter, 4));
				}
				break;
				case 10:
					{
						Parameter param;
						try {
							param = Parameter.fromJson(buildPresetOptions(), null);
							// The current preset is preselected by its typeValue, which matches
							// the data values written by buildPresetOptions.
							ParameterOption option= param.findOption(action.presetAction.typeValue);
							RadioOptionPage listPage = (RadioOptionPage) UI.openPage((Casa) requireActivity(), "ParameterOptionListPage", RadioOptionPage.class, true, true, parentScreen, null, null);
							listPage.initOptions(param, option, new ValueSetterCallback(this, editedParameter, 2));
						} catch (JSONException e1) {
							// options are not shown
						}
					}
					break;
				case 8:
					// Booleans flip in place without a picker; the row's toggle is set to match
					// before the Done state is recomputed.
					action.setProperty(editedParameter, !(Boolean) action.getProperty(editedParameter));
					((ToggleButton) view.findViewById(R.id.toggle)).setChecked((Boolean) action.getProperty(editedParameter));
					updateDoneButton();
					break;
				case 7:
					DurationEditPage dpage = (DurationEditPage) UI.openPage((Casa) requireActivity(), "IntervalPickerPage", DurationEditPage.class, true, true, parentScreen, null, null);
					// Linger time allows up to 86459 in picker mode 3; any other duration uses
					// mode 1 with 32400, or 3659 on grades other than regular. limitSeconds 3600
					// is set only above 3659, so linger time and regular-grade durations get it
					// while other durations on other grades do not.
					int maxTime= 32400, pickerMode;
					if (editedParameter == ActionParameter.ActionParameterLingerTime) {
						maxTime= 86459;
						pickerMode= 3;
					} else {
						if (network.context.grade != FirmwareGrade.FirmwareGradeRegular)
							maxTime = 3659;
						pickerMode= 1;
					}
					dpage.setup(pickerMode, UiUtils.getString((Casa) requireActivity(), subtitle), 0, maxTime, (Integer) xValue, false, null,
							new ValueSetterCallback(this, editedParameter, 1));
					if (maxTime > 3659)
						dpage.limitSeconds= 3600;
					break;
				}
			}
		}
	}

	/**
	 * Builds the option description read by Parameter.fromJson: five fixed priority codes, each
	 * with its code as data and a label from the string resource control_priority_<code> formatted
	 * with that code. The style, value type, write direction and length 8 are the same shape used
	 * by the preset and dimming builders.
	 */
	public final JSONObject buildPriorityOptions() throws JSONException {
		int[] codes= new int[] { 
				ControlPriority.ControlPriorityEmergency.priorityValue,
				ControlPriority.ControlPriorityControlSystemHigh.priorityValue,
				ControlPriority.ControlPriorityManual.priorityValue,
				ControlPriority.ControlPriorityAutomationHighest.priorityValue,
				ControlPriority.ControlPriorityAutomationLowest.priorityValue
				};
		JSONArray list= new JSONArray();
		for (int code : codes) {
			// Each label string is found by the name "control_priority_<code>" in the
			// "veldenia.occhio" package, so every code needs a matching string resource there.
			int labelResId= ((Casa) requireActivity()).getResources().getIdentifier("control_priority_" + code, "string", "veldenia.occhio");
			JSONObject item= new JSONObject();
			list.put(item.put("label", UiUtils.getFormattedString((Casa) requireActivity(), labelResId, code))
					.put("data", code));
		}		
		JSONObject priorityConfig= new JSONObject();
		priorityConfig.put("name", UiUtils.getString((Casa) requireActivity(), R.string.attribute_priority))
		.put("style", "hidden-value")
		.put("valueType", ParameterValueType.ParameterValueTypeInteger)
		.put("direction", ParameterDirection.ParameterDirectionWrite)
		.put("length", 8)
		.put("options", list);
		return priorityConfig;
	}
	/**
	 * Same shape for nine preset action types, with None first; data is the type's typeValue, and
	 * the label resource name comes from ErrorLog.composeKey with "pushButton_config" and
	 * "_title".
	 */
	public final JSONObject buildPresetOptions() throws JSONException {
		JSONArray sceneConfig= new JSONArray();
		ControlActionType[] presets= new ControlActionType[] {
				ControlActionType.ControlActionTypeNone,
				ControlActionType.ControlActionTypePresetOn,
				ControlActionType.ControlActionTypePresetOff,
				ControlActionType.ControlActionTypePresetStepUp,
				ControlActionType.ControlActionTypePresetStepDown,
				ControlActionType.ControlActionTypePresetStepCctWarmer,
				ControlActionType.ControlActionTypePresetStepCctCooler,
				ControlActionType.ControlActionTypePresetToggle,
				ControlActionType.ControlActionTypePresetNextPreset,
		};
		for (ControlActionType preset : presets) {
			int label= ((Casa) requireActivity()).getResources().getIdentifier(ErrorLog.composeKey(preset.typeValue, "pushButton_config", "_title"), "string", "veldenia.occhio");
			// An exception while building one entry drops just that entry, so the list can hold
			// fewer than nine options.
			try {
				JSONObject config= new JSONObject();
				sceneConfig.put(config.put("label", UiUtils.getFormattedString((Casa) requireActivity(), label, preset.typeValue)).put("data", preset.typeValue));
			} catch (Exception e) {
				// presets without a label are left out
			}
		}
		JSONObject presetConfig= new JSONObject();
		presetConfig.put("name", UiUtils.getString( (Casa) requireActivity(), R.string.pushButton_config_addAction))
		.put("style", "hidden-value")
		.put("valueType", ParameterValueType.ParameterValueTypeInteger)
		.put("direction", ParameterDirection.ParameterDirectionWrite)
		.put("length", 8)
		.put("options", sceneConfig);
		return presetConfig;
	}

	/**
	 * Values 0 to 6 are labelled by describeLevel as off and profiles 1 to 6, each with a
	 * description of its level steps. The six step sizes after them are raw fractions of 255 with
	 * fixed labels, and describeLevel renders those same numbers the same way (13 as ±5%, 51 as
	 * ±20%, 84 as ±33%, 127 as ±50%), so the row text in onPrepareStart matches the chosen option.
	 */
	public final JSONObject buildDimmingOptions() throws JSONException {
		JSONArray list= new JSONArray();
		list.put(new JSONObject().put("label", describeLevel(0))
				.put("data", 0)
				.put("description", ""));
		list.put(new JSONObject().put("label", describeLevel(1))
				.put("data", 1)
				.put("description", "\u2205 \u2190  1%, 3%, 6%, 12%, 25%, 50%, 75%, 92%, 100%"));
		list.put(new JSONObject().put("label", describeLevel(2))
				.put("data", 2)
				.put("description", "1%, 3%, 6%, 12%, 25%, 50%, 75%, 92%, 100%"));
		list.put(new JSONObject().put("label", describeLevel(3))
				.put("data", 3)
				.put("description", "\u2205 \u2190  3%, 6%, 12%, 25%, 50%, 100%"));
		list.put(new JSONObject().put("label", describeLevel(4))
				.put("data", 4)
				.put("description", "3%, 6%, 12%, 25%, 50%, 100%"));
		list.put(new JSONObject().put("label", describeLevel(5))
				.put("data", 5)
				.put("description", "\u2205 \u2190  25%, 50%, 66%, 75%, 90%, 100%"));
		list.put(new JSONObject().put("label", describeLevel(6))
				.put("data", 6)
				.put("description", "25%, 50%, 66%, 75%, 90%, 100%"));
	
		list.put(new JSONObject().put("label", "\u00b15%")
				.put("data", 13));
		list.put(new JSONObject().put("label", "\u00b110%")
				.put("data", 26));
		list.put(new JSONObject().put("label", "\u00b120%")
				.put("data", 51));
		list.put(new JSONObject().put("label", "\u00b125%")
				.put("data", 63));
		list.put(new JSONObject().put("label", "\u00b133%")
				.put("data", 84));
		list.put(new JSONObject().put("label", "\u00b150%")
				.put("data", 127));
		
		JSONObject presetConfig= new JSONObject();
		presetConfig.put("name", UiUtils.getString((Casa) requireActivity(), R.string.dimming_config_title))
			.put("style", "hidden-value option-descriptions")
			.put("valueType", ParameterValueType.ParameterValueTypeInteger)
			.put("direction", ParameterDirection.ParameterDirectionWrite)
			.put("length", 8)
			.put("options", list);
		return presetConfig;
	}

	@Override
	public final String toString() {
		// Used in the debug log line of createChildView, so that line names the action being
		// edited.
		return super.toString() + "{control=" + action + "} ";
	}

}
