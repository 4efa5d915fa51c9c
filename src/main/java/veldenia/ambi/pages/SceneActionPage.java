package veldenia.ambi.pages;

import app.model.ButtonConfig2;
import app.model.Unit;

public class SceneActionPage extends ControlActionEditPage {

    public final void showScene(Unit unit, ButtonConfig2 config) {
        // The switch is taken from config.switchId, and the label comes from config.labels at
        // labelKey.
        setAction(unit, unit.getSwitchConfigOrCreate().findOrCreate(config.switchId, true), config.switchId, -1, config.labels.getLabel(config.labelKey), 4);
    }
}
