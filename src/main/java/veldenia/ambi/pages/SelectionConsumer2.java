/*
 * Keeps the owner page's selectedCells collection in step with a Cell handed to accept, and
 * reports the change for one Unit through pageCallback. Mode 0 adds the cell and calls
 * onPageHidden; any other mode removes it and calls onPageShown. Each callback fires only when the
 * collection actually changed and pageCallback is non-null, so repeated adds or removes of the
 * same cell stay silent.
 */
package veldenia.ambi.pages;

import java.util.function.Consumer;

import app.model.Cell;
import app.model.Unit;

public final class SelectionConsumer2 implements Consumer {
  public final BaseUnitPage owner;
  public final int mode;
  public final Unit item;
  public SelectionConsumer2(BaseUnitPage owner, Unit item, int mode) {
    this.mode = mode;
    this.owner = owner;
    this.item = item;
  }
  @Override
  public final void accept(Object object) {
    switch (mode) {
      case 0:
        BaseUnitPage baseUnitPage = this.owner;
        Cell object2 = (Cell)object;
        if (baseUnitPage.selectedCells.contains(object2) == false) {
          if (baseUnitPage.selectedCells.add(object2) && baseUnitPage.pageCallback != null) {
            baseUnitPage.pageCallback.onPageHidden(this.item);
            return;
          }
        }
        break;
      default:
        BaseUnitPage baseUnitPage2 = this.owner;
        Cell object3 = (Cell)object;
        if (baseUnitPage2.selectedCells.contains(object3) && baseUnitPage2.selectedCells.remove(object3) && baseUnitPage2.pageCallback != null) {
          baseUnitPage2.pageCallback.onPageShown(this.item);
          return;
        }
    }
  }
}
