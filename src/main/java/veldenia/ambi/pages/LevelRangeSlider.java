/*
 * Binds one slider of a LampPage to one of its unit's level fields, and mode picks the field: 1 is
 * minLevel, 0 is startupMinLevel and any other value is maxLevel. In the two range modes,
 * levels[0] is the lower handle and levels[1] the upper one. setValue moves the other handle when
 * needed so the minimum never passes the maximum. The unit's fields are written only when the
 * gating handle is not being dragged, while the controller position is sent on every call.
 */
package veldenia.ambi.pages;

import app.bluetooth.ListItem;
import app.model.Unit;

public final class LevelRangeSlider extends ListItem {
    public final int mode;
    public final LampPage page;
    public final FixtureControlView[] levels;

    public LevelRangeSlider(LampPage page, FixtureControlView[] levels, int mode) {
        this.mode = mode;
        this.page = page;
        this.levels = levels;
    }

    @Override
    public final float getValue() {
        switch (mode) {
            case 1: {
                final LampPage owner = this.page;
                return owner.unit.minLevel;
            }
            case 0: {
                final LampPage owner = this.page;
                return owner.unit.startupMinLevel;
            }
            default: {
                final LampPage owner = this.page;
                return owner.unit.maxLevel;
            }
        }
    }

    @Override
    public final void setValue(final float n) {
        switch (mode) {
            case 1: {
                // Raising the minimum above the maximum pushes the maximum along
                final FixtureControlView upper = this.levels[1];
                float level = upper.level;
                // Example: with the upper handle at 0.5, a minimum of 0.7 moves that handle to
                // 0.7, and 0.7 is then also stored as maxLevel.
                if (n > level) {
                    upper.setLevel(n);
                    level = n;
                }
                final LampPage owner = this.page;
                // The unit is written and marked changed only while levels[0] is not being
                // dragged. During a drag, only the controller call below runs.
                if (!this.levels[0].dragging) {
                    if (n != owner.unit.minLevel) {
                        owner.unit.minLevel = n;
                        owner.unit.markChanged(true, true);
                    }
                    if (level != owner.unit.maxLevel) {
                        owner.unit.maxLevel = level;
                        owner.unit.markChanged(true, true);
                    }
                }
                final Unit unit = owner.unit;
                // The controller gets the new minimum and the possibly raised maximum on every
                // call, whether or not a drag is in progress.
                unit.context.controller.setPosition(0.02f, n, level, unit);
                break;
            }
            case 0: {
                final LampPage owner = this.page;
                // setLevelValue runs on every call, but startupMinLevel is stored only when not
                // dragging. Unlike the range modes, no controller position is sent here.
                owner.unit.setLevelValue(n);
                if (!this.levels[0].dragging) {
                    final Unit unit = owner.unit;
                    if (n != unit.startupMinLevel) {
                        unit.startupMinLevel = n;
                        unit.markChanged(true, false);
                    }
                }
                break;
            }
            default: {
                float n2 = n;
                // The maximum is floored at 0.04, so a request of 0.01 becomes 0.04 before it is
                // compared with the lower handle.
                if (n < 0.04f) {
                    n2 = 0.04f;
                }
                // Lowering the maximum below the minimum pulls the minimum along
                float level2;
                // Example: lowering the maximum to 0.3 while the lower handle sits at 0.5 sets
                // that handle to 0.3, so both minLevel and maxLevel become 0.3.
                if (this.levels[0].level > n2) {
                    final FixtureControlView fixtureControlView = this.levels[0];
                    level2 = n2;
                    fixtureControlView.setLevel(n2);
                } else {
                    level2 = this.levels[0].level;
                }
                final LampPage owner = this.page;
                // Here the upper handle's drag state gates the write, in the same way the minimum
                // mode checks levels[0].
                if (!this.levels[1].dragging) {
                    if (level2 != owner.unit.minLevel) {
                        owner.unit.minLevel = level2;
                        owner.unit.markChanged(true, true);
                    }
                    if (n2 != owner.unit.maxLevel) {
                        owner.unit.maxLevel = n2;
                        owner.unit.markChanged(true, true);
                    }
                }
                final Unit unit = owner.unit;
                unit.context.controller.setPosition(1.0f, level2, n2, unit);
                break;
            }
        }
    }
}
