/*
 * Stores a user's choice as text into a parameter on a unit: a picked option's value, or the id of
 * the first changed scene or cell, depending on kind. The optional callback is then told whether
 * anything was chosen.
 */
package app.model;

import app.log.DeviceLog;
import java.util.function.Consumer;
import veldenia.ambi.pages.ItemsListener;
import veldenia.ambi.pages.OptionSelectionListener;
import veldenia.ambi.ui.Casa;

import java.util.List;

public final class OptionSelector implements ItemsListener, OptionSelectionListener {

	public final Parameter target;
	public final Unit store;
	public final Consumer callback;
	public final int kind;

	public OptionSelector(Parameter target, Unit store, Consumer callback, int kind) {
		this.kind = kind;
		this.target = target;
		this.store = store;
		this.callback = callback;
	}	
	
	@Override
	public void onOptionSelected(ParameterOption option) {
		DeviceLog.info(this.target + " selected option " + option);
		// The option's value is stored as it is, and the callback then always receives true.
		this.store.setParameter(option.value, this.target);
		
		if (this.callback != null) {
			this.callback.accept(true);
		}
	}
	
	@Override
	public void onItemsChanged(Casa controller, List changedItems) {
		// kind 0 picks a scene, any other kind picks a cell
		switch(this.kind) {
		
		case 0:
			String s;
			if (!changedItems.isEmpty()) {
				// Only the first changed item counts; an item that is not a scene writes nothing,
				// but the callback below still receives true for a non-empty list.
				Displayable item = (Displayable) changedItems.get(0);				
				if (item instanceof Scene) {
					Scene selected = (Scene)item;
					s = Integer.toString(selected.sceneId);
					this.store.setParameter(s, this.target);
				}
			}
	
			if (this.callback != null) {
				this.callback.accept(!changedItems.isEmpty());
			}
			break;
	
		default:
			String a;
			if (!changedItems.isEmpty()) {
				Displayable item = (Displayable) changedItems.get(0);				
				if (item instanceof Cell) {
					Cell selected = (Cell)item;
					// Stores the cell's group id as decimal text, so group 7 becomes "7".
					a = Integer.toString(selected.groupId);
					this.store.setParameter(a, this.target);
				}
			}
	
			if (this.callback != null) {
				this.callback.accept(!changedItems.isEmpty());
			}
			break;
		}
	}
}
