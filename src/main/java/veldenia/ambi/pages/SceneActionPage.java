package veldenia.ambi.pages;

import app.model.ButtonConfig2;
import app.model.Unit;

public class SceneActionPage extends ControlActionEditPage {

    public final void showScene(Unit unit, ButtonConfig2 config) {
        // The switch is taken from config.index, and the label is config.name resolved by its
        // fixture.
        setAction(unit, unit.getSwitchConfigOrCreate().findSwitch(config.index, true), config.index, -1, config.fixture.resolveString(config.name), 4);
    }
}
