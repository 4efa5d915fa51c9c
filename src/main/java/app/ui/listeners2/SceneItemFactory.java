/*
 * Builds the round or square list items that show scenes, chosen by type. createSceneItem builds
 * one entry of the scene editor's icon picker per icon number, and createLightItem builds a full
 * scene row. Static helpers work out the type icon, text and accent colours, subtitle, bordered
 * background and active flag. The colours come from resource ids, and several depend on
 * DisplayUtils.isSpecialDevice(). Taps and gestures go to ItemClickListener, SceneItemViewListener
 * or SceneSelectListener, which receive the same 0/1 mode as the chosen shape.
 */
package app.ui.listeners2;


import app.model.Scene;
import app.core.DelegatingHolder;
import app.log.DisplayUtils;
import app.log.Side;
import app.recyclerview.SpacingItemDecoration;
import app.touch.DrawableUtil;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import app.ui.listeners.GestureForwarder;
import veldenia.ambi.pages.DragHandler;
import veldenia.ambi.pages.PhotoPickerCallback;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.main.scenes.items.RoundSceneItem;
import veldenia.ambi.ui.main.scenes.items.SquareSceneItem;
import veldenia.ambi.util.UiUtils;
import app.model.DaylightMode;
import app.model.Edge;
import app.model.RoomPhoto;
import app.model.Vendor;
import app.check.ListItem;
import tasks.ActionFilter;
import errors.ErrorLog;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import java.util.Locale;

public final class SceneItemFactory
{
	/**
	 * 0 gives RoundSceneItem and any other value gives SquareSceneItem. It is also passed on as
	 * the listeners' mode.
	 */
	public final int type;

	public SceneItemFactory(int type)
	{
		this.type = type;
	}

	/**
	 * Obtain the {@link Drawable} to use for the type of the specified scene.
	 *
	 * @param casa context
	 * @param scene source scene
	 * @return Drawable to use for the scene
	*/
	public static Drawable createIcon(Casa casa, Scene scene)
	{
		int res;
		// Ordinals 1 and 2 get fixed icons. Every other type picks one of four icons from whether
		// the dimmer mode is None and whether getSubCount() is above zero. With mode None and no
		// subs, the icon equals ordinal 1's.
		switch(scene.getSceneType().ordinal())
		{
			default:
				if(scene.getDimmer() == DaylightMode.DaylightModeNone)
				{
					res = scene.getSubCount() > 0 ? 2131231011 : 2131231087;
				}
				else
				{
					res = scene.getSubCount() > 0 ? 2131231020 : 2131231019;
				}
				break;
			case 1:
				res = 2131231087;
				break;
			case 2:
				res = 2131231012;
				break;
		}
		// The chosen id is resolved and coloured through ErrorLog.GetColoredDrawable with casa.
		return ErrorLog.GetColoredDrawable(res, casa);
	}

	/**
	 * Text color of an item.
	 *
	 * @param casa context
	 * @param isActive whether the item is active or not
	 * @return corresponding text color
	 */
	public static int getTextColor(Casa casa, boolean isActive)
	{
		// Only special devices tell active from inactive. Elsewhere one colour is returned and
		// isActive is ignored.
		boolean current = DisplayUtils.isSpecialDevice();
		int id;

		if (current)
		{
			id = isActive ? 2131099811 : 2131099822;
		}
		else
		{
			id = 2131100525;
		}
		return casa.getResources().getColor(id, null);
	}

	/**
	 * Accent color of an item.
	 *
	 * @param casa context
	 * @param isActive whether the item is active or not
	 * @return corresponding accent color
	 */
	public static int getAccentColor(Casa casa, boolean isActive)
	{
		// The active colour needs both a special device and an active item. Every other case gets
		// the inactive colour from the same pair getTextColor uses.
		boolean current = DisplayUtils.isSpecialDevice() && isActive;
		int id;

		if (current)
		{
			id = 2131099811;
		}
		else
		{
			id = 2131099822;
		}
		return casa.getResources().getColor(id, null);
	}

	public static int getSelectionColor(Casa casa, RoomPhoto photo)
	{
		// Only whether a photo exists matters, not its content.
		int id = (photo != null) ? 2131100522 : 2131100563;
		return casa.getResources().getColor(id, null);
	}

	/**
	 * Bordered background drawable.
	 *
	 * @param casa context
	 * @return bordered background
	 */
	public static Drawable createBackground(Casa casa)
	{
		GradientDrawable background = new GradientDrawable();
		background.setShape(GradientDrawable.RECTANGLE);
		background.setColor(casa.getResources().getColor(2131099701, null));

		Drawable border = DrawableUtil.wrap(background);
		// The border is added only when wrap returns a DrawableUtil, and otherwise the plain fill
		// is returned. The colour is kept in strokeColor and also resolved for the current state
		// onto strokePaint. The width is kept in strokeWidth and set on the paint in one chained
		// assignment.
		if(border instanceof DrawableUtil)
		{
			int color = casa.getResources().getColor(2131099823, null);
			DrawableUtil u = (DrawableUtil)border;
			ColorStateList strokeColor = ColorStateList.valueOf(color);
			if (strokeColor == null)
			{
				strokeColor = ColorStateList.valueOf(0);
			}
			u.strokeColor = strokeColor;
			Paint strokePaint = u.strokePaint;
			strokePaint.setColor(strokeColor.getColorForState(u.getState(), Color.BLACK));
			strokePaint.setStrokeWidth(u.strokeWidth = casa.getResources().getDimensionPixelSize(2131165282));
		}

		return border;
	}

	public static String formatSubtitle(Scene scene)
	{
		// Ordinal 1 formats getNoneValue(), and ordinal 2 has no subtitle. Other types show lux
		// only in Basic or ClosedLoop mode: ClosedLoop shows getCount() and Basic shows
		// getUnused(). For example, ClosedLoop with count 300 gives "300 lux". Locale.US keeps the
		// digits ASCII. An empty result makes createLightItem's hasSubtitle false.
		switch (scene.getSceneType().ordinal())
		{
			default:
				String value = "";
				if (scene.getDimmer() == DaylightMode.DaylightModeBasic || scene.getDimmer() == DaylightMode.DaylightModeClosedLoop)
				{
					int target = scene.getDimmer() == DaylightMode.DaylightModeClosedLoop ? scene.getCount() : scene.getUnused();
					value = String.format(Locale.US, "%d lux", target);
				}
				return value;

			case 1:
				return UiUtils.formatValue(null, scene.getNoneValue());

			case 2:
				return "";
		}
	}

	public static boolean isActive(Scene scene)
	{
		// Ordinal 1 follows isFlagH() and ordinal 2 is always active. Other types are active when
		// a dimmer mode is set or any sub exists. This decides whether a row's preview icon is
		// visible.
		switch (scene.getSceneType().ordinal())
		{
			case 1:
				return scene.isFlagH();

			default:
				return (scene.getDimmer() != DaylightMode.DaylightModeNone || scene.getSubCount() > 0);

			case 2:
				return true;
		}
	}

	public static final ActionFilter drawableCache = new ActionFilter(14);

	/**
	 * selected is the icon number this entry offers. Comparing it with the edited scene's icon
	 * marks the current choice. sceneHolder.primary is cast to Scene, so it must hold one.
	 */
	public ListItem createSceneItem(Casa casa, Vendor vendor, DelegatingHolder sceneHolder,
	                                int selected, SpacingItemDecoration items, PhotoPickerCallback page)
	{
		switch (type)
		{
			case 0:
				BitmapDrawable icon = new BitmapDrawable(casa.getResources(), Scene.loadIcon(selected, casa));
				// A LightingColorFilter with multiplier 0 replaces every pixel's RGB with c and
				// keeps its alpha, so the icon becomes a flat silhouette in c.
				int c = vendor == Vendor.Tobias ? casa.getResources().getColor(2131100526, null) : casa.getResources().getColor(2131100525, null);
				LightingColorFilter iconFill = new LightingColorFilter(0, c);
				boolean isTapSelected = (selected == ((Scene) sceneHolder.primary).icon);
				int selectionSize = 2;
				if (isTapSelected)
				{
					// The chosen icon's background is transparent (0) on special devices.
					// Elsewhere it is the scene colour forced opaque, so 0x3366CC becomes
					// 0xFF3366CC. One vendor value also drops the selection ring to 0.
					c = DisplayUtils.isSpecialDevice() ? 0 : 0xff000000 | ((Scene) sceneHolder.primary).color;
					if (vendor == Vendor.Tobias) selectionSize = 0;
				}
				else
				{
					// Unchosen icons get a fixed colour. Their selection size stays 2 except on
					// the listed display-model ordinals.
					c = casa.getResources().getColor(2131100521, null);
					// these display models draw no selection
					switch (DisplayUtils.model.ordinal())
					{
						case 15:
						case 25:
						case 29:
						case 34:
						case 36:
						case 41:
							selectionSize = 0;
							break;
					}
				}
				int selectionColor = casa.getResources().getColor(2131100526, null);
				int padding = UiUtils.dpToPx(casa, 16f);
				// The item id is the icon number. The many nulls and zeros leave the picker entry
				// without title, subtitle, delete icon, click listener, preview or count. A tap
				// goes to SceneSelectListener in mode 0.
				return new RoundSceneItem(Integer.toString(selected), icon, iconFill, padding,
					c, selectionColor, selectionSize, null, 0, null, 0, 0,
					false, null, null, false, null,
					null, null, 0, false, null,
					0, null, null, false,
					new GestureForwarder(new SceneSelectListener(page, selected, 0)), null, items);
			default:
				BitmapDrawable se_icon = new BitmapDrawable(casa.getResources(), Scene.loadIcon(selected, casa));
				int se_color = getTextColor(casa, true);
				LightingColorFilter se_iconFill = new LightingColorFilter(0, se_color);
				c = 0;
				// Only the chosen icon gets a background: the scene colour made opaque, then set
				// to alpha 177 (about 69%). All others stay fully transparent.
				if(selected == ((Scene) sceneHolder.primary).icon)
				{
					c = 0xff000000 | ((Scene) sceneHolder.primary).color;
					c = ColorUtils.setAlphaComponent(c, 177);
				}
				// The ring colour is always the opaque scene colour. Its thickness is non-zero
				// only for the chosen icon.
				int se_selectionColor = ((Scene) sceneHolder.primary).color | 0xff000000;
				selectionSize = 0;
				if (selected == ((Scene) sceneHolder.primary).icon)
				{
					selectionSize = casa.getResources().getDimensionPixelSize(2131165362);
				}
				int se_padding = UiUtils.dpToPx(casa, 16f);
				return new SquareSceneItem(Integer.toString(selected), se_icon, se_iconFill, se_padding,
					c, se_selectionColor, selectionSize, null, 0, null, 0, 0,
					false, null, null, false, null,
					null, null, 0, false, null,
					0, null, null, false,
					new GestureForwarder(new SceneSelectListener(page, selected, 1)), null, items);

		}
	}

	/**
	 * Builds one scene row. Clicks go to handler through ItemClickListener, gestures go to
	 * listener through SceneItemViewListener, and drag is passed through unchanged. isSelected
	 * fills both selection flags of the item.
	 */
	public ListItem createLightItem(Casa casa, Vendor vendor, Scene scene, boolean isSelected, SpacingItemDecoration items, SceneItemCallbacks listener, SceneItemActionHandler handler, android.view.View.OnDragListener drag)
	{
		switch (type)
		{
			case 0:
				String id = Integer.toString(scene.getNetworkGroup() == null ? scene.sceneId : scene.siteSceneId);
				BitmapDrawable icon = new BitmapDrawable(casa.getResources(), scene.getIcon());

				LightingColorFilter tint = null;

				// Only a scene without its own image is tinted, so a photo keeps its colours.
				if(scene.image == null)
				{
					boolean active = scene.isActive();
					int color = getTextColor(casa, active);
					tint = new LightingColorFilter(0,
						color);
				}

				String name = scene.name;
				// The count badge shows the number of members.
				String sub = String.valueOf(scene.getMembers().size());

				String formatSubtitle = formatSubtitle(scene);

				int iconPadding;
				Drawable iconDeleteDrawable = ContextCompat.getDrawable(casa, 2131230892);
				// With an image, the padding is a doubled dimension on special devices and 0
				// elsewhere. Without one, it is 18 dp or 24 dp depending on the vendor.
				if(scene.image != null)
				{
					iconPadding = DisplayUtils.isSpecialDevice() ? casa.getResources().getDimensionPixelSize(2131165362) : 0;
					iconPadding *= 2;
				}
				else
				{
					iconPadding = vendor == Vendor.Reggiani ? UiUtils.dpToPx(casa, 18) : UiUtils.dpToPx(casa, 24);
				}

				int color = scene.color;

				boolean active = scene.isActive();
				int c;
				// Special devices use a fixed background. Otherwise an active scene shows its
				// colour opaque. An inactive one keeps hue and saturation with HSV value forced to
				// 0.5, so pure red becomes a half-bright red. A few display-model ordinals use 0.7
				// or 0.25 instead.
				if (DisplayUtils.isSpecialDevice())
				{
					c = casa.getResources().getColor(2131100552, null);
				}
				else if (active)
				{
					c = 0xff000000 | color;
				}
				else
				{
					float[] gray = new float[3];
					Color.colorToHSV(color, gray);
					gray[2] = 0.5f;
					// brightness of inactive items depends on the display model
					switch (DisplayUtils.model.ordinal())
					{
						case 18:
						case 21:
						case 34:
							gray[2] = 0.7f;
							break;
						case 36:
							gray[2] = 0.25f;
							break;
					}
					c = Color.HSVToColor(gray);
				}
				int selectionColor = getAccentColor(casa, scene.isActive());

				int alignment = DisplayUtils.isSpecialDevice() ? casa.getResources().getDimensionPixelSize(2131165362) : 0;

				int textColor = getAccentColor(casa, scene.isActive());
				// The count text turns black when the background resource colour is exactly white.
				int countColor = casa.getResources().getColor(2131099701, null) == Color.WHITE ? Color.BLACK : casa.getResources().getColor(2131100524, null);
				Drawable countBackArrow = createBackground(casa);
				// The count badge and delete icon go on opposite sides: LEFT alignment puts the
				// count at END and the delete icon at START.
				Edge countAlignment = DisplayUtils.getAlignment() == Side.LEFT ? Edge.END : Edge.START;
				int subTitleColor = getTextColor(casa, scene.isActive());
				int lowerSelectionColor = getSelectionColor(casa, scene.image);
				boolean hasSubtitle = !TextUtils.isEmpty(formatSubtitle);
				// The preview is the type icon from createIcon, tinted like the subtitle and shown
				// only when isActive(scene) holds.
				Drawable preview = createIcon(casa, scene);
				LightingColorFilter previewTint = new LightingColorFilter(0, getTextColor(casa, scene.isActive()));
				int previewSelectionColor = getSelectionColor(casa, scene.image);
				boolean previewVisible = isActive(scene);
				Edge deleteIconAlignment = DisplayUtils.getAlignment() == Side.LEFT ? Edge.START : Edge.END;

				return new RoundSceneItem(id, icon, tint,
					iconPadding, c, selectionColor, alignment, name,
					textColor, formatSubtitle, subTitleColor,
					lowerSelectionColor, hasSubtitle, iconDeleteDrawable, deleteIconAlignment, isSelected,
					new ItemClickListener(handler, scene, 0),
					preview, previewTint, previewSelectionColor, previewVisible,
					sub,
					countColor, countBackArrow, countAlignment, isSelected,
					new GestureForwarder(new SceneItemViewListener(listener, scene, isSelected, 0)), drag, items);
			default:
				// The variables declared in case 0 share the switch's scope. Each is assigned
				// again here before use.
				id = Integer.toString(scene.getNetworkGroup() == null ? scene.sceneId : scene.siteSceneId);
				icon = new BitmapDrawable(casa.getResources(), scene.getIcon());
				tint = null;

				if (scene.image == null)
				{
					tint = new LightingColorFilter(
						0,
						getTextColor(casa, scene.isActive()));
				}

				name = scene.name;
				sub = String.valueOf(scene.getMembers().size());

				formatSubtitle = formatSubtitle(scene);

				iconDeleteDrawable = ContextCompat.getDrawable(casa, 2131230892);
				if (scene.image != null)
				{
					// With an image, the padding is the doubled dimension plus 1 dp on every
					// device.
					iconPadding = casa.getResources().getDimensionPixelSize(2131165362);
					iconPadding *= 2;
					iconPadding += UiUtils.dpToPx(casa, 1F);
				}
				else
				{
					iconPadding = vendor == Vendor.Reggiani ? UiUtils.dpToPx(casa, 18) : UiUtils.dpToPx(casa, 24);
				}

				int h = scene.color;

				active = scene.isActive();
				// Unlike the round row, the background is always set to alpha 177 afterwards, and
				// inactive scenes always use value 0.5.
				if (active)
				{
					c = 0xff000000 | h;
				}
				else
				{
					float[] gray = new float[3];
					Color.colorToHSV(h, gray);
					gray[2] = 0.5f;
					c = Color.HSVToColor(gray);
				}
				c = ColorUtils.setAlphaComponent(c, 177);

				h = scene.color;
				active = scene.isActive();
				// An inactive scene's ring keeps hue and saturation at full value (1) and alpha
				// 177. It is brighter than its background at value 0.5.
				if (active)
				{
					selectionColor = 0xff000000 | h;
				}
				else
				{
					float[] gray = new float[3];
					Color.colorToHSV(h, gray);
					gray[2] = 1;
					selectionColor = ColorUtils.setAlphaComponent(Color.HSVToColor(gray), 177);
				}

				// It is always the dimension here, where the round row uses 0 on other devices.
				alignment = casa.getResources().getDimensionPixelSize(2131165362);

				textColor = getAccentColor(casa, scene.isActive());
				countColor = casa.getResources().getColor(2131099701, null) == Color.WHITE ? Color.BLACK : casa.getResources().getColor(2131100524, null);
				countBackArrow = createBackground(casa);
				countAlignment = DisplayUtils.getAlignment() == Side.LEFT ? Edge.END : Edge.START;
				subTitleColor = getTextColor(casa, scene.isActive());
				lowerSelectionColor = getSelectionColor(casa, scene.image);
				hasSubtitle = !TextUtils.isEmpty(formatSubtitle);
				preview = createIcon(casa, scene);
				previewTint = new LightingColorFilter(0, getTextColor(casa, scene.isActive()));
				previewSelectionColor = getSelectionColor(casa, scene.image);
				previewVisible = isActive(scene);
				deleteIconAlignment = DisplayUtils.getAlignment() == Side.LEFT ? Edge.START : Edge.END;

				// Mode 1 is handed to both listeners.
				return new SquareSceneItem(id, icon, tint,
					iconPadding, c, selectionColor, alignment, name,
					textColor, formatSubtitle, subTitleColor,
					lowerSelectionColor, hasSubtitle, iconDeleteDrawable, deleteIconAlignment, isSelected,
					new ItemClickListener(handler, scene, 1),
					preview, previewTint, previewSelectionColor, previewVisible,
					sub,
					countColor, countBackArrow, countAlignment, isSelected,
					new GestureForwarder(new SceneItemViewListener(listener, scene, isSelected, 1)), drag, items);

		}
	}
}
