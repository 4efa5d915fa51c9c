/*
 * Holds a device, two fixtures, a title and a cell as plain public fields.
 */
package veldenia.ambi.pages;

import app.device.Device;
import app.model.Cell;
import app.model.Fixture;

public final class SelectionTarget {
   public Device device;
   public Fixture fixture;
   public Fixture selectedFixture;
   public String title;
   public Cell cell;
}
