package app.ui.control;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 16: the colour temperature that a control's slider position shows. */
public class KelvinFormatterTest {
    @Test
    public void mapsTheSliderOntoTheUnitsRangeInStepsOf50Kelvin() {
        assertEquals("4600 K", new KelvinFormatter(2700, 6500).apply(0.5f));
        assertEquals("650 K", new KelvinFormatter(0, 1000).apply(0.625f));
        assertEquals("600 K", new KelvinFormatter(0, 1000).apply(0.624f));
    }
}
