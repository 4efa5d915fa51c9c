/*
 * Presents one SceneRef as a ListItem. Level reads and writes go to the step's level, and the
 * member units come from the attached scene. Fixed flags make the row enabled and editable but not
 * selectable, movable or dismissible.
 */
package app.model;

import app.bluetooth.ListItem;

import java.util.ArrayList;
import java.util.List;

public class SceneRefWrapper extends ListItem {
    public final SceneRef sceneRef ;
    public SceneRefWrapper(SceneRef sceneRef) {
        this.sceneRef = sceneRef ;
    }

    @Override
    public void setLevel(float level) {
        // The step level is stored even with no scene attached; the scene receives it only when
        // present.
        sceneRef.level = level ;
        if (sceneRef.scene != null) sceneRef.scene.setLevel(level) ;
    }

    /** The step's own level, as the level slider shows it. */
    @Override
    public final float getValue() {
        return sceneRef.level ;
    }

    @Override
    public final float getActiveFloat() {
        return sceneRef.level ;
    }

    @Override
    public final boolean isSelectable() {
        return false ;
    }

    @Override
    public final List getItems() {
        // A step with no scene returns a new empty list.
        return sceneRef.scene != null ? sceneRef.scene.getMemberUnits() : new ArrayList() ;
    }

    @Override
    public final int getKind2() {
        return 1 ;
    }

    @Override
    public final boolean isMovable() {
        return false ;
    }

    @Override
    public final boolean isDismissible() {
        return false ;
    }

    @Override
    public final boolean isEnabled() {
        return true ;
    }

    @Override
    public final boolean isEditable() {
        return true ;
    }

    @Override
    public final boolean isVisible() {
        return true ;
    }

    @Override
    public final boolean isInvalid() {
        return false ;
    }

    @Override
    public final boolean accepts(int[] operands) {
        return false ;
    }

}
