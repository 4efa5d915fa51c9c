package veldenia.ambi.pages;

import app.bluetooth.ListItem;
import app.model.Unit;

import veldenia.ambi.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Mode 0 exposes the LampPage unit's gain as a 0 to 1 value. Mode 1 exposes units as a
 * list.
 */
public final class PageValueSource extends ListItem {
    public final int mode;

    @Override
    public float getValue()
    {
        switch (this.mode)
        {
        case 0:
            // Example: a gain of 45 reads as 0.45, clamped to the level range.
            return UiUtils.clampLevel((((LampPage) this.data).unit.gain / 100));
        default:
            return super.getValue();
        }
    }


    @Override
    public void setValue(final float n)
    {
        switch (this.mode)
        {
        case 0:
            final Unit unit = ((LampPage) this.data).unit;
            // The inverse mapping: 0.45 is stored as 45.
            final float n2 = n * 100.0f;
            if (unit.gain != n2)
            {
                unit.gain = n2;
                unit.markChanged(true, false);
            }
            break;
        default:
            super.setValue(n);
        }
    }


    @Override
    public List getItems()
    {
        switch (this.mode)
        {
        case 1:
            List data = this.units;
            // A null list gives a new empty list on each call, which is not kept in units.
            if (data == null)
            {
                data = new ArrayList();
            }
            return data;
        default:
            return super.getItems();
        }
    }


    public Object data;
    /** Mode 1: the units the callers collect for this row. */
    public List units;


    public PageValueSource(LampPage page)
    {
        this.mode = 0;
        this.data = page;
    }


    public PageValueSource()
    {
        this.mode = 1;
        this.data = null;
    }
}
