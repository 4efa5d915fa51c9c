/*
 * Adapts ReorderDragListener to three lists picked by mode. Modes 0 and 1 work on a SceneEditPage:
 * mode 0 uses the condition layout and the scene's conditions, and mode 1 uses the scene layout
 * and the scene's members. Any other mode works on a ScheduleListPage's event list. Each getter
 * switches on mode, and updateItems writes a reordered list back into the scene for modes 0 and 1
 * only.
 */
package veldenia.ambi.pages;


import app.model.Scene;
import android.view.View;
import android.widget.LinearLayout;

import app.core.DelegatingHolder;
import app.model.Displayable;
import app.model.SceneCondition;
import app.model.SceneRef;

import veldenia.ambi.R;
import veldenia.ambi.ui.Casa;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PageListHelper
    extends ReorderDragListener
{
    public final int mode;
    /**
     * Must be a SceneEditPage for modes 0 and 1 and a ScheduleListPage otherwise, or the casts
     * below throw ClassCastException.
     */
    public final BaseScreenFragment page;


    public PageListHelper(BaseScreenFragment page, int mode) {
        this.mode = mode;
        this.page = page;
    }

    @Override
    public final Casa getCasa() {
        switch (this.mode) {
            case 0: return (Casa)((SceneEditPage) this.page).requireActivity();
            case 1: return (Casa)((SceneEditPage) this.page).requireActivity();
        }

        return (Casa)((ScheduleListPage) this.page).requireActivity();
    }

    @Override
    public final int getListViewId() {
        switch (this.mode) {
            case 0: return R.id.conditionList;
            case 1: return R.id.conditionList;
        }

        return R.id.drawerList;
    }

    @Override
    public final LinearLayout getLayout() {
        switch (this.mode) {
            case 0: {
                View contentView = ((SceneEditPage)this.page).getContentView();
                // A null content view gives a null layout instead of a lookup.
                return contentView == null ? null : (LinearLayout)contentView.findViewById(R.id.conditionLayout);
            }
            case 1: {
                View contentView = ((SceneEditPage)this.page).getContentView();
                return contentView == null ? null : (LinearLayout)contentView.findViewById(R.id.sceneLayout);
            }
        }

        return ((ScheduleListPage) this.page).eventList;
    }

    @Override
    public final List getItems() {
        switch (this.mode) {
            case 0: return ((Scene) ((SceneEditPage) this.page).sceneHolder.primary).getConditions();
            case 1: return ((Scene)((SceneEditPage)this.page).sceneHolder.primary).getMembers();
        }

        return ((ScheduleListPage) this.page).events;
    }

    private void ignoreItems(List items) {}

    @Override
    public final void updateItems(List items) {
        // Other modes write nothing back here.
        switch (this.mode) {
            case 0: {
                DelegatingHolder holder = ((SceneEditPage) this.page).sceneHolder;
                ArrayList refs = new ArrayList();
                // Only SceneRef entries are kept, in list order, and they become the scene's
                // members: [ref A, header, ref B] gives members [A, B].
                for (Displayable value : (List<Displayable>) items) if (value instanceof SceneRef) refs.add((SceneRef)value);
                Object primary = holder.primary;
                ((Scene)primary).setMembers(refs);
                return;
            }
            case 1: {
                Scene scene = (Scene)((SceneEditPage)this.page).sceneHolder.primary;
                // A null member list counts as empty, so no condition is touched. Each condition
                // gets a new list of the refs whose container is that condition, excluding its
                // rootGroup, in item order. Every item is cast to SceneRef, so another type throws
                // ClassCastException.
                for (SceneCondition condition : (List<SceneCondition>) (scene.getSceneMembers() != null ? scene.getSceneMembers() : Collections.<SceneCondition>emptyList())) {
                    ArrayList<SceneRef> refs = new ArrayList<>();
                    for (Displayable value : (List<Displayable>) items) {
                        SceneRef ref = (SceneRef) value;
                        if (ref.container == condition && condition.rootGroup != ref) refs.add(ref);
                    }
                    condition.setConditions(refs);
                }
                return;
            }
        }
    }
}
