/*
 * Edits a copy of a DateTimeSchedule on a full-screen page and hands the copy back through an
 * ItemCallback when Done is pressed. setup must run first: it picks the location, copies or builds
 * the schedule and fills in today's date. onPrepareStart then finds the views, builds the weekday
 * buttons, limits the date picker's years and loads the schedule into the pickers. Taps flow
 * through onClick, which changes the copy's date type, time type or weekday mask and switches
 * which rows are visible. Selecting a sunrise or sunset tab recomputes an estimated sun time, and
 * Done copies the picker values into the schedule before calling back and popping the page.
 */
package veldenia.ambi.pages;


import model.Network2;
import static java.lang.StrictMath.acos;
import static java.lang.StrictMath.asin;
import static java.lang.StrictMath.atan;
import static java.lang.StrictMath.cos;
import static java.lang.StrictMath.sin;
import static java.lang.StrictMath.tan;
import static app.model.DateType.DateTypeAfter;
import static app.model.DateType.DateTypeDate;
import static app.model.DateType.DateTypeWeekdays;
import static app.model.TimeType.TimeTypeHourMinute;
import static app.model.TimeType.TimeTypeSunrise;
import static app.model.TimeType.TimeTypeSunset;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import app.log.DeviceLog;
import app.model.DateTimeSchedule;
import app.model.TimeWeekday;

import veldenia.ambi.R;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import errors.ErrorLog;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The page registers itself as the click, number-picker and date-change listener, so every control
 * reports back into onClick, onValueChange or onDateChanged.
 */
public class ScheduleEditPage extends BaseScreenFragment implements NumberPicker.OnValueChangeListener, DatePicker.OnDateChangedListener, Refreshable
{
	/**
	 * Page modes passed to setup: MODE_AFTER makes the after tab visible and adds its help row,
	 * MODE_ENFORCE_AFTER hides the weekday and date tabs, and other values leave the layout's
	 * defaults.
	 */
	private static final int MODE_AFTER = 2;
	private static final int MODE_ENFORCE_AFTER = 3;
	public String title;
	public DateTimeSchedule schedule;
	public boolean is24Hour;
	public ItemCallback listener;
	public TextView weekdaysTab;
	public TextView dateTab;
	public TextView afterTab;
	public TextView hourMinuteTab;
	public TextView sunriseTab;
	public TextView sunsetTab;
	public TextView beforeLabel;
	public TextView afterLabel;
	public TextView sunTimeText;
	/**
	 * True when a sunrise or sunset offset counts as before the event; Done then negates the
	 * picked offset.
	 */
	public boolean beforeSelected;
	public LinearLayout dateRow;
	public LinearLayout sunRow;
	public DatePicker datePicker;
	public LinearLayout weekdayRow;
	public TimePicker timePicker;
	public LinearLayout offsetRow;
	public NumberPicker hourPicker;
	public NumberPicker minutePicker;
	/**
	 * Location used for sun time estimates and their time zone; while it is null,
	 * updateSunTimeText does nothing.
	 */
	public Network2 location;
	public int pageMode;
	/**
	 * Lowest year of the native year spinner, or 0 when that spinner was not found; Done uses it
	 * to map the spinner value back to a stored year.
	 */
	public int minYear;
	public int currentYear;

	@Override
	public final void onPrepareStart()
	{
		// getView returns the ScrollView built by createChildView; before that view exists,
		// nothing is wired.
		ScrollView scrollView = (ScrollView)getView();
		if (scrollView == null) return;

		weekdaysTab = scrollView.findViewById(R.id.schedule_date_mode_button);
		weekdaysTab.setOnClickListener(this);

		weekdayRow = (LinearLayout)scrollView.findViewById(R.id.weekday_picker_layout);
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		int first = calendar.getFirstDayOfWeek();
		currentYear = calendar.get(Calendar.YEAR);
		
		// When the locale's week starts on Monday, element 1 is laid out first and element 0 is
		// appended last, which rotates the row by one.
		int firstIndex = (first == Calendar.MONDAY ? 1 : 0);
		weekdayRow.removeAllViews();
		
		TimeWeekday values[] = TimeWeekday.values();
		
		for (int i = 0 ; i < values.length ; i++)
		{
			// With the rotation, values[i+1] would run past the array on the last pass, so element
			// 0 is added instead and the loop ends.
			if (i == values.length-1 && firstIndex > 0)
			{
				TextView weekdayBtn = createDayButton(values[0]);
				weekdayRow.addView(weekdayBtn);
				break;
			}
			TextView weekdayBtn = createDayButton(values[i+firstIndex]);
			weekdayRow.addView(weekdayBtn);
		}
		
		dateTab = (TextView)scrollView.findViewById(R.id.schedule_date_mode_date_button);
		dateTab.setOnClickListener(this);

		afterTab = (TextView)scrollView.findViewById(R.id.schedule_date_mode_after_button);
		afterTab.setOnClickListener(this);
		if (pageMode == MODE_AFTER) afterTab.setVisibility(View.VISIBLE);
		if (pageMode == MODE_ENFORCE_AFTER) 
		{
			weekdaysTab.setVisibility(View.GONE);
			dateTab.setVisibility(View.GONE);
		}
		
		dateRow = (LinearLayout)scrollView.findViewById(R.id.schedule_date_label_layout);
		sunRow = (LinearLayout)scrollView.findViewById(R.id.schedule_time_label_layout);
		hourMinuteTab = (TextView)scrollView.findViewById(R.id.schedule_time_mode_hourminute_button);
		hourMinuteTab.setOnClickListener(this);
		sunriseTab = (TextView)scrollView.findViewById(R.id.schedule_time_mode_sunrise_button);
		sunriseTab.setOnClickListener(this);
		
		sunsetTab = (TextView)scrollView.findViewById(R.id.schedule_time_mode_sunset_button);
		sunsetTab.setOnClickListener(this);
		
		sunTimeText = (TextView)scrollView.findViewById(R.id.sunrise_sunset_time_text);

		beforeLabel = (TextView)scrollView.findViewById(R.id.schedule_offset_mode_before_button);
		beforeLabel.setOnClickListener(this);
		afterLabel = (TextView)scrollView.findViewById(R.id.schedule_offset_mode_after_button);
		afterLabel.setOnClickListener(this);

		datePicker = (DatePicker)scrollView.findViewById(R.id.schedule_date_picker);
		
		// Looks up the platform's id of the year spinner inside the DatePicker; if the id or the
		// view is missing, minYear stays 0 and the year remapping here and in Done is skipped.
		int id = ((Casa) requireActivity()).getResources().getIdentifier("year", "id", "android");
		if (id > 0)
		{
			// Gets YearPicker reference from DatePicker native layout
			NumberPicker yearPicker = (NumberPicker)datePicker.findViewById(id);
			
			DeviceLog.debug(this+"year picker id="+id+" spinner="+yearPicker);
			
			if (yearPicker != null) 
			{
				// Sets minimum and maximum date values
				minYear = currentYear - ((schedule.year > 0 && schedule.year < currentYear) ? 2 : 1);
				yearPicker.setMinValue(minYear);
				yearPicker.setMaxValue(currentYear + 10);
				
				// Computes number of years between minimum and maximum dates  
				int range = (yearPicker.getMaxValue() - yearPicker.getMinValue()) + 1;
				
				// Displays all values from minimum to maximum date
				int i = 0, j = 0;
				String[] yearValues = new String[range];
				yearValues[i++] = "****";
				// With a past schedule year the spinner has 13 entries: "****" at minYear, the
				// past year at minYear+1, then currentYear onwards. Labels from currentYear up
				// match their values either way.
				if (schedule.year > 0 && schedule.year < currentYear)
					yearValues[i++] = String.valueOf(schedule.year);
				
				for (; i < range; i++, j++)
				{
					yearValues[i] = String.valueOf(currentYear + j);
				}
				
				yearPicker.setDisplayedValues(yearValues);
				
				// Sets DatePicker minimum date to the first day of the minimum year
				calendar.set(minYear, 0, 1);
				// Calendar months are 0-based, so (minYear, 0, 1) is January 1; the DatePicker's
				// own range is narrowed to match the spinner.
				datePicker.setMinDate(calendar.getTimeInMillis());
				
				// Sets DatePicker maximum date to the first day of current year + 10
				calendar.set(currentYear + 10, 0, 1);
				datePicker.setMaxDate(calendar.getTimeInMillis());
			}
		}
		
		// Chooses the year the picker opens on: a stored 0 lands on the "****" slot at minYear and
		// a past year on the slot at minYear+1 that displays it. Without the spinner, 0 falls back
		// to the current year.
		int year = schedule.year;
		if (minYear > 0)
		{
			if (year == 0)
				year = minYear;
			else if (year < currentYear)
				year = minYear + 1;
		}
		else
		{
			if (year == 0)
				year = currentYear;
		}
		// schedule.month is 1-based while DatePicker months are 0-based.
		datePicker.init(year, schedule.month-1, schedule.day, this);

		timePicker = (TimePicker)scrollView.findViewById(R.id.schedule_time_picker);
		timePicker.setIs24HourView(is24Hour);
		timePicker.setCurrentHour(schedule.hour);
		timePicker.setCurrentMinute(schedule.minute);

		offsetRow = (LinearLayout)scrollView.findViewById(R.id.schedule_offset_layout);
		hourPicker = (NumberPicker)scrollView.findViewById(R.id.schedule_time_offset_hour_number_picker);
		hourPicker.setOnValueChangedListener(this);
		hourPicker.setMinValue(0);
		// After mode allows offsets up to 23 h 59 min; sunrise and sunset offsets allow up to 12
		// h.
		hourPicker.setMaxValue(schedule.dateType == DateTypeAfter ? 23 : 12);
		hourPicker.setValue(0);
	
		minutePicker = (NumberPicker)scrollView.findViewById(R.id.schedule_time_offset_minute_number_picker);
		minutePicker.setOnValueChangedListener(this);
		minutePicker.setMinValue(0);
		minutePicker.setMaxValue(59);
		minutePicker.setValue(1);
		 
		// Each date type selects its tab and hides the rows that do not apply; the weekday and
		// date types then leave the time rows to updateTimeMode.
		switch (schedule.dateType)
		{
		case DateTypeWeekdays:
			setSelected(weekdaysTab);
			datePicker.setVisibility(View.GONE);
			
			updateTimeMode();
			break;
		case DateTypeDate:
			setSelected(dateTab);
			weekdayRow.setVisibility(View.GONE);
			
			updateTimeMode();
			break;
		case DateTypeAfter:
			setSelected(afterTab);
			datePicker.setVisibility(View.GONE);
			weekdayRow.setVisibility(View.GONE);
			timePicker.setVisibility(View.GONE);
			dateRow.setVisibility(View.GONE);
			sunRow.setVisibility(View.GONE);
			offsetRow.setVisibility(View.VISIBLE);
			break;
		}
		
		// The stored offset is split into hours and minutes ignoring its sign, e.g. -90 gives 1 h
		// 30 min; the sign is shown by the before/after labels instead.
		int offset = (int)Math.abs(schedule.offset);
		int hour = offset/60;
		hourPicker.setValue(hour);
		minutePicker.setValue(offset-hour*60);
	}

	@Override
	public final View createChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance)
	{
		// The inflated layout is wrapped in a ScrollView that fills the viewport, which
		// onPrepareStart later casts getView() back to.
		ScrollView scrollView = new ScrollView((Casa) requireActivity());
		scrollView.setBackgroundColor(((Casa) requireActivity()).getResources().getColor(R.color.coloredBlue, null));
		
		View view = inflater.inflate(R.layout.fragment_page_schedule_edit, container, false);
		scrollView.addView(view);
		scrollView.setFillViewport(true);
		return scrollView;
	}

	@Override
	public final void setupToolbarButtons()
	{
		super.setupToolbarButtons();
		
		PageActionBar toolbarController = obtainToolbarController();
		if (toolbarController != null)
		{
			toolbarController.setTitle(title);
			// Done carries the tag "done", which onClick checks for, and starts enabled.
			toolbarController.showTrailingText(UiUtils.getText((Casa) requireActivity(), R.string.time_schedule_done_button), "done", null, this, Boolean.TRUE);
		}
	}

	/**
	 * Shows the time picker or the sun rows for the current time type, and syncs the before/after
	 * labels with the sign of the stored offset; an offset of zero counts as before.
	 */
	public final void updateTimeMode()
	{
		switch (schedule.timeType)
		{
		case TimeTypeHourMinute:
			setSelected(hourMinuteTab);
			timePicker.setVisibility(View.VISIBLE);
			sunRow.setVisibility(View.GONE);
			offsetRow.setVisibility(View.GONE);
			sunTimeText.setVisibility(View.GONE);
			break;
		// For sun types the visibilities are set before setSelected, because setSelected runs
		// updateSunTimeText, which hides the sun and offset rows when the location lacks
		// coordinates; the reverse order would undo that.
		case TimeTypeSunrise:
			timePicker.setVisibility(View.GONE);
			sunRow.setVisibility(View.VISIBLE);
			offsetRow.setVisibility(View.VISIBLE);
			sunTimeText.setVisibility(View.VISIBLE);
			setSelected(sunriseTab);
			break;
		case TimeTypeSunset:
			timePicker.setVisibility(View.GONE);
			sunRow.setVisibility(View.VISIBLE);
			offsetRow.setVisibility(View.VISIBLE);
			sunTimeText.setVisibility(View.VISIBLE);
			setSelected(sunsetTab);
			break;
		}
		
		if (schedule.offset <= 0)
		{
			beforeSelected = true;
			setSelected(beforeLabel);
			setUnselected(afterLabel);
		}
		else
		{
			beforeSelected = false;
			setSelected(afterLabel);
			setUnselected(beforeLabel);
		}
	}

	/**
	 * Builds one square 38 dp weekday toggle tagged with its TimeWeekday so onClick can recognise
	 * it; a layout weight of 1 shares the row width among the buttons.
	 */
	public final TextView createDayButton(TimeWeekday day)
	{
		TextView button = new TextView((Casa) requireActivity());

		int dim = Math.round(38 * ((Casa) requireActivity()).getResources().getDisplayMetrics().density);
		button.setMinHeight(dim);
		button.setMaxHeight(dim);
		button.setMinWidth(dim);
		button.setMaxWidth(dim);

		button.setTextColor(((Casa) requireActivity()).getResources().getColor(R.color.white, null));
		button.setBackground(UiUtils.getDrawable(((Casa) requireActivity()).getResources(), R.drawable.button_unselected));
		
		button.setGravity(Gravity.CENTER);
		
		int pad = Math.round(4 * ((Casa) requireActivity()).getResources().getDisplayMetrics().density);
		button.setPadding(pad, pad, pad, pad);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		
		button.setTag(day);
		String weekdayName = DateTimeSchedule.shortWeekdayName(day);
		button.setText(weekdayName != null ? weekdayName : "");

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
		pad = Math.round(4 * ((Casa) requireActivity()).getResources().getDisplayMetrics().density);
		lp.setMargins(pad, pad, pad, pad);
		button.setLayoutParams(lp);
		
		button.setOnClickListener(this);
		
		// The button starts selected when the day's bit is set in the schedule's weekday mask.
		if (((schedule.weekdays & day.bitmask) != 0))
			setSelected(button);
		
		return button;
	}

	public final void setUnselected(View view)
	{
		view.setBackground(UiUtils.getDrawable(((Casa) requireActivity()).getResources(), R.drawable.button_unselected));
		
		// Leaving a sun tab re-enables Done, which updateSunTimeText may have disabled for a
		// location without coordinates.
		if (view == sunriseTab || view == sunsetTab)
			updateDoneButton(true);
	}
	
	public final void updateDoneButton(boolean enabled)
	{
		PageActionBar toolbarController = obtainToolbarController();
		if (toolbarController != null)
			toolbarController.showTrailingText(UiUtils.getText((Casa) requireActivity(), R.string.time_schedule_done_button), "done", null, this, enabled);
	}
	
	/**
	 * Initiates page
	 */
	public final void setup(Casa casa, DateTimeSchedule schedule, String title, ItemCallback callback, int pageMode)
	{
		// Must run before the view is prepared, since onPrepareStart reads schedule, is24Hour and
		// pageMode.
		is24Hour = android.text.format.DateFormat.is24HourFormat(casa);

		this.title = title;
		this.listener = callback;
		this.beforeSelected = true;
		// Prefers the selected network; otherwise the first network with non-zero coordinates, or
		// the first in the list if none has them.
		location = casa.domain.selectedNetwork;
		if (location == null && casa.domain.selectedUnits != null)
		{
			List<Network2> networks = casa.domain.selectedUnits.networks;
			if (networks != null && !networks.isEmpty())
			{
				location = networks.get(0);
				for (Network2 network : networks)
				{
					if (network.longitude != 0 || network.latitude != 0)
					{
						// Location available, do not search further.
						location = network;
						break;
					}
				}
			}
		}

		// Works on a copy, so the caller only sees changes through the callback on Done. A missing
		// schedule becomes every weekday at 12:00.
		if (schedule != null)
			this.schedule = schedule.copy();
		else
		{
			this.schedule = new DateTimeSchedule(casa);
			this.schedule.dateType = DateTypeWeekdays;
			this.schedule.timeType = TimeTypeHourMinute;
			this.schedule.weekdays = DateTimeSchedule.MAX_WEEKDAYS;
			this.schedule.hour = 12;
			this.schedule.minute = 0;
		}
		
		// For types without a fixed date, the date fields get today's date in the location's time
		// zone, which the sun estimate and the date picker then use.
		if (this.schedule.dateType != DateTypeDate && location != null)
		{
			Calendar calendar = Calendar.getInstance();
			TimeZone zone = location.timeZone;
			if (zone != null)
				calendar.setTimeZone(zone);
			
			this.schedule.day = calendar.get(Calendar.DAY_OF_MONTH);
			this.schedule.month = calendar.get(Calendar.MONTH)+1;
			this.schedule.year = calendar.get(Calendar.YEAR);
		}
		
		this.pageMode = pageMode;
	}

	/**
	 * Marks the button permanently down like pressed.
	 */
	public final void setSelected(View view)
	{
		view.setBackground(UiUtils.getDrawable(((Casa) requireActivity()).getResources(), R.drawable.button_selected));
		
		if (view == sunriseTab || view == sunsetTab)
			updateSunTimeText();
	}
	
	/**
	 * Shows an estimated sunrise or sunset time for the location on the schedule's date in
	 * sunTimeText. The estimate is computed on a copy, so the edited schedule keeps its own hour
	 * and minute.
	 */
	public final void updateSunTimeText()
	{
		Network2 network = location;
		if (network == null)
			return;
		
		DateTimeSchedule newSchedule = schedule;
		if (newSchedule.timeType == TimeTypeSunrise || newSchedule.timeType == TimeTypeSunset)
		{
			// Both coordinates zero means no position: the text becomes a link to the network
			// settings, the sun rows are hidden and Done is disabled until another time tab is
			// chosen.
			if (network.longitude == 0 && network.latitude == 0)
			{
				sunTimeText.setText(R.string.time_schedule_sun_time_click_to_set_address);
				sunTimeText.setOnClickListener(this);
				ErrorLog.showMessage((Casa) requireActivity(), R.color.warning, null, sunTimeText);
				
				sunRow.setVisibility(View.GONE);
				offsetRow.setVisibility(View.GONE);
				
				updateDoneButton(false);
				return;
			}
			
			newSchedule = newSchedule.copy();
			
			// In date mode the picker's current date is used, since the schedule's own date is
			// only written on Done.
			if (schedule.dateType == DateTypeDate)
			{
				newSchedule.day = datePicker.getDayOfMonth();
				newSchedule.month = datePicker.getMonth() + 1;
		    	newSchedule.year = datePicker.getYear();
			}
			
			// Approximate sunrise or sunset time at the network location on the schedule's date
			network = location;
			if (network != null)
			{
		    	// The flag is true for the sunrise type; it picks the 6 h first guess and the 360
		    	// - H branch below.
		    	boolean sunset = (newSchedule.timeType == TimeTypeSunrise);
		    	
		    	// Day of the year. Example, March 1 when year % 4 is 1: N1 = 91, N2 = 1, N3 = 2,
		    	// so N = 91 - 2 + 1 - 30 = 60; when year % 4 is 0, N3 = 1 and N = 61.
		    	int N1 = 275 * newSchedule.month / 9;
		    	int N2 = (newSchedule.month + 9) / 12;
		    	int N3 = (1 + (((newSchedule.year - 4 * (newSchedule.year / 4) + 2) / 3)));
		    	int N = N1 - (N2 * N3) + newSchedule.day - 30;
		    	
		    	// Longitude in hours at 15 degrees per hour, e.g. longitude 30 gives 2; t is the
		    	// approximate event time in days.
		    	double lngHour = network.longitude / 15.0;
		    	double lngHourDiff = ((sunset ? 6 : 18) - lngHour) / 24;
		    	double t = N + lngHourDiff;
		    	
		    	// M is the sun's mean anomaly and L its true longitude, both in degrees.
		    	double M = (0.9856 * t) - 3.289;
		    	double C = 1.916 * sin(Math.toRadians(M)) + 0.020 * sin(Math.toRadians(2*M));
		    	double L = (M + C + 282.634) % 360;
		    	double RA = Math.toDegrees(atan(0.91764 * tan(Math.toRadians(L)))) % 360;
		    	// atan only returns -90 to 90 degrees, so RA is shifted into the same 90-degree
		    	// quadrant as L and then converted to hours.
		    	RA += 90.f * Math.floor(L / 90.f) - 90.f * Math.floor(RA / 90.f);
		    	RA /= 15;
		    	
		    	// Sine and cosine of the sun's declination, derived from L.
		    	double sinDec = 0.39782 * sin(Math.toRadians(L));
		    	double cosDec = cos(asin(sinDec));
		    	
		    	double lat = Math.toRadians(network.latitude);
				// The zenith angle for the sun's upper edge at the horizon, including refraction.
				double zenit = 90.83333333333333; // Sunrise/Sunset
				double cosH = (cos(Math.toRadians(zenit)) - sinDec*sin(lat)) / (cosDec * cos(lat));
				
				// When |cosH| exceeds 1 the sun neither rises nor sets that day; the copy is
				// marked hour/minute at 0:00, so the text below shows the message without a time.
				if (Math.abs(cosH) > 1)
				{
					// The sun does not rise or set on this date
					newSchedule.timeType = TimeTypeHourMinute;
					newSchedule.hour = 0;
					newSchedule.minute = 0;
				}
				else
				{
					// The hour angle becomes hours, e.g. acos giving 90 degrees yields (360 - 90)
					// / 15 = 18 when the flag is true and (360 + 90) / 15 = 30 otherwise; the % 24
					// below folds such values back.
					double H = Math.toDegrees(acos(cosH)); 
					H = (sunset ? 360 - H : 360 + H) / 15.f;
					        
					// T is local mean time in hours; subtracting lngHour gives UTC. Java's % keeps
					// a negative sign, so UT can still be negative here.
					double T = H + RA - 0.06571*t - 6.622;
					double UT = (T - lngHour) % 24;
					
			    	Calendar calendar = Calendar.getInstance();
		    		TimeZone zone = network.timeZone;
		    		if (zone != null)
		    			calendar.setTimeZone(zone);

		    		calendar.set(newSchedule.year, newSchedule.month-1, newSchedule.day);
			    	
			    	TimeZone tz = calendar.getTimeZone();
					// Zone offset in milliseconds for that date, daylight saving included; off /
					// 60000 gives whole minutes and / 60.0 hours, e.g. 3600000 gives 1.0.
					int off = tz.getOffset(calendar.getTimeInMillis());
					
					UT += off / 60000 / 60.0;
					// One wrap in each direction brings UT into the range 0 to below 24.
					if (UT < 0)
						UT += 24.f; 
					if (UT >= 24)
						UT -= 24.f;
					
					// Whole hours and minutes are truncated, e.g. UT 6.75 gives 6:45.
					newSchedule.hour = (int)Math.floor(UT);
					newSchedule.minute = (int)Math.floor(60*(UT-newSchedule.hour)); 
				}
			}
	
			// With a time to show, the text is no longer a link to the address settings.
			sunTimeText.setOnClickListener(null);
			ErrorLog.showMessage((Casa) requireActivity(), R.color.info, null, sunTimeText);
			// An hour/minute type here only comes from the no-rise case above; otherwise the copy
			// is switched to hour/minute before timeText is called on it.
			if (newSchedule.timeType == TimeTypeHourMinute)
			{
				if (schedule.dateType == DateTypeDate)
					sunTimeText.setText(schedule.timeType == TimeTypeSunrise ? R.string.time_sunrise_on_specified_date_at_this_time : R.string.time_sunset_on_specified_date_at_this_time);
				else
					sunTimeText.setText(schedule.timeType == TimeTypeSunrise ? R.string.time_sunrise_every_day_at_this_time : R.string.time_sunset_every_day_at_this_time);
			}
			else
			{
				newSchedule.timeType = TimeTypeHourMinute;
				if (schedule.dateType == DateTypeDate)
					sunTimeText.setText(UiUtils.formatText((Casa) requireActivity(), schedule.timeType == TimeTypeSunrise ? R.string.time_sunrise_on_specified_date_at_this_time_format : R.string.time_sunset_on_specified_date_at_this_time_format, newSchedule.timeText()));
				else
					sunTimeText.setText(UiUtils.formatText((Casa) requireActivity(), schedule.timeType == TimeTypeSunrise ? R.string.time_sunrise_every_day_at_this_time_format : R.string.time_sunset_every_day_at_this_time_format, newSchedule.timeText()));
			}
		}
	}

	@Override
	public final void onStop()
	{
		super.onStop();
	}

	@Override
	public void onDestroyView()
	{
		// Clears the children of both offset pickers when the page's view is destroyed.
		hourPicker.removeAllViews();
		minutePicker.removeAllViews();
		super.onDestroyView();
	}

	@Override
	public final void onClick(View view)
	{
		// Back pops the page without calling the listener, so the edits held in the copy are
		// dropped.
		if (view.getTag() == "back")
		{
			((Casa) requireActivity()).getSupportFragmentManager().popBackStack();
		}
		else if (view == weekdaysTab)
		{
			schedule.dateType = DateTypeWeekdays;
			setSelected(weekdaysTab);
			setUnselected(dateTab);
			setUnselected(afterTab);

			weekdayRow.setVisibility(View.VISIBLE);
			datePicker.setVisibility(View.GONE);
			dateRow.setVisibility(View.VISIBLE);
			updateTimeMode();
		}
		else if (view == dateTab)
		{
			schedule.dateType = DateTypeDate;
			setSelected(dateTab);
			setUnselected(weekdaysTab);
			setUnselected(afterTab);

			dateRow.setVisibility(View.VISIBLE);
			datePicker.setVisibility(View.VISIBLE);
			weekdayRow.setVisibility(View.GONE);
			
			updateTimeMode();
		}
		else if (view == afterTab)
		{
			// After mode hides every date and time row and shows only the offset pickers, reset to
			// 0 h 1 min.
			schedule.dateType = DateTypeAfter;
			setSelected(afterTab);
			setUnselected(weekdaysTab);
			setUnselected(dateTab);

			dateRow.setVisibility(View.GONE);
			sunRow.setVisibility(View.GONE);
			timePicker.setVisibility(View.GONE);
			offsetRow.setVisibility(View.VISIBLE);
			
			datePicker.setVisibility(View.GONE);
			weekdayRow.setVisibility(View.GONE);
			sunTimeText.setVisibility(View.GONE);
			hourPicker.setMaxValue(24);
			hourPicker.setValue(0);
			minutePicker.setValue(1);
		}

		else if (view == hourMinuteTab)
		{
			schedule.timeType = TimeTypeHourMinute;
			setSelected(hourMinuteTab);
			setUnselected(sunriseTab);
			setUnselected(sunsetTab);
			
			sunRow.setVisibility(View.GONE);
			offsetRow.setVisibility(View.GONE);
			timePicker.setVisibility(View.VISIBLE);
			sunTimeText.setVisibility(View.GONE);
		}
		else if (view == sunriseTab)
		{
			// The other tabs are unselected first and setSelected comes last, so its hiding of
			// rows and disabling of Done is not overridden by the lines in between.
			schedule.timeType = TimeTypeSunrise;
			setUnselected(hourMinuteTab);
			setUnselected(sunsetTab);

			sunRow.setVisibility(View.VISIBLE);
			offsetRow.setVisibility(View.VISIBLE);
			timePicker.setVisibility(View.GONE);
			sunTimeText.setVisibility(View.VISIBLE);
			// Switching to a sun type resets the offset pickers to 0 h 0 min with a 12 h limit.
			hourPicker.setMaxValue(12);
			hourPicker.setValue(0);
			minutePicker.setValue(0);
			setSelected(sunriseTab);
		}
		else if (view == sunsetTab)
		{
			schedule.timeType = TimeTypeSunset;
			setUnselected(hourMinuteTab);
			setUnselected(sunriseTab);

			sunRow.setVisibility(View.VISIBLE);
			offsetRow.setVisibility(View.VISIBLE);
			timePicker.setVisibility(View.GONE);
			sunTimeText.setVisibility(View.VISIBLE);
			hourPicker.setMaxValue(12);
			hourPicker.setValue(0);
			minutePicker.setValue(0);
			setSelected(sunsetTab);
		}
		else if (view == beforeLabel)
		{
			beforeSelected = true;
			setSelected(beforeLabel);
			setUnselected(afterLabel);
		}
		else if (view == afterLabel)
		{
			beforeSelected = false;
			setSelected(afterLabel);
			setUnselected(beforeLabel);
		}
		else if (view.getTag() instanceof TimeWeekday)
		{
			TimeWeekday day = (TimeWeekday)view.getTag();
			// Toggles the day's bit in the mask: clearing it with & ~bitmask, setting it with |.
			if ((schedule.weekdays & day.bitmask) != 0) 
			{
				setUnselected(view);
				schedule.weekdays = schedule.weekdays & ~day.bitmask;
			}
			else
			{
				setSelected(view);
				schedule.weekdays = schedule.weekdays | day.bitmask;
			}
		}
		else if (view == sunTimeText)
		{
			try
			{
				// Reached only while sunTimeText has the click listener, that is when the location
				// has no coordinates; opens the network settings so an address can be set.
				NetworkSettingsPage page = (NetworkSettingsPage) UI.openPage((Casa) requireActivity(), "NetworkPage", NetworkSettingsPage.class, true, true, parentScreen, null, null);
				page.setup(((Casa) requireActivity()).domain, location, location.grade, 3, null);
			}
			catch (IllegalArgumentException e)
			{
				DeviceLog.error(this+" NetworkPage creation failed.", e);
			}
		}
		else if (view.getTag() == "done")
		{
			// Writes the picker values into the copy. After mode stores a positive offset in
			// minutes, e.g. 2 h 5 min gives 125.
			switch (schedule.dateType)
			{
			case DateTypeAfter:
				schedule.offset = hourPicker.getValue()*60+minutePicker.getValue();
			break;
			case DateTypeDate:
				schedule.day = datePicker.getDayOfMonth();
				schedule.month = datePicker.getMonth()+1;
		    	int year = datePicker.getYear();
		    	// Maps the spinner back: the "****" slot at minYear stores 0, a slot below the
		    	// current year keeps the stored past year, and other years are kept as picked.
		    	if (minYear > 0)
		    		year = (year == minYear) ? 0 : (year < currentYear ? schedule.year : year); 
		    	if (schedule.year != year)
		    		schedule.year = year;
			}
			// For weekday and date types, hour/minute reads the TimePicker, while sun types store
			// the signed offset, e.g. 1 h 15 min before gives -75.
			if (schedule.dateType == DateTypeWeekdays || schedule.dateType == DateTypeDate)
			{
				switch (schedule.timeType)
				{
				case TimeTypeHourMinute:
					schedule.hour = timePicker.getCurrentHour();
					schedule.minute = timePicker.getCurrentMinute();
					break;
				case TimeTypeSunrise:
				case TimeTypeSunset:
					int offset = hourPicker.getValue()*60+minutePicker.getValue();
					if (beforeSelected) offset *= -1;
					schedule.offset = offset;
					break;
				}
			}
			
			// The listener receives the edited copy, then the page is popped.
			listener.onResult(schedule);

			((Casa) requireActivity()).getSupportFragmentManager().popBackStack();
		}
	}

	@Override
	public final void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth)
	{
		// Re-estimates the sun time for the newly picked date; updateSunTimeText changes nothing
		// unless a sun type is active.
		updateSunTimeText();
	}

	@Override
	public final void onValueChange(NumberPicker picker, int oldVal, int newVal)
	{
		// Done stays enabled except in after mode when both offset pickers read zero, so an after
		// schedule needs at least one minute.
		boolean enabled = ((picker != minutePicker && picker != hourPicker) || schedule.dateType != DateTypeAfter || minutePicker.getValue() != 0 || hourPicker.getValue() != 0);
		updateDoneButton(enabled);
	}

	@Override
	public final void refresh2()
	{
		// Builds the help dialog; the after row appears only in MODE_AFTER, matching the after
		// tab's visibility.
		GridHelpDialog helpWindow = GridHelpDialog.create((Casa) requireActivity(), parentScreen);
		helpWindow.addTextRow(R.string.time_schedule_done_button, R.string.time_schedule_date_and_time_help);
		helpWindow.addTextRow(R.string.time_schedule_enforce_time_button, R.string.time_schedule_enforce_time_help);
		helpWindow.addTextRow(R.string.time_schedule_custom_date_button, R.string.time_schedule_custom_date_help);
		if (pageMode == MODE_AFTER)
			helpWindow.addTextRow(R.string.time_schedule_after_button, R.string.time_schedule_after_help);
		helpWindow.addTextRow(R.string.time_schedule_hour_minute_button, R.string.time_schedule_hour_minute_help);
		helpWindow.addTextRow(R.string.time_schedule_sunrise_button, R.string.time_schedule_sunrise_help);
		helpWindow.addTextRow(R.string.time_schedule_sunset_button, R.string.time_schedule_sunset_help);
		helpWindow.show(((Casa) requireActivity()).getSupportFragmentManager(), "TimePageHelp");
	}

}
