/*
 * Consumer for cell picks on a BaseUnitPage: mode 0 hands the cell to moveCell, and any other mode
 * updates the page's selectedCells list.
 */
package veldenia.ambi.pages;

import app.model.Cell;

import java.util.ArrayList;
import java.util.function.Consumer;

public final class SelectionConsumer implements Consumer {
    public final int mode;
    public final BaseUnitPage page;

    public SelectionConsumer(BaseUnitPage page, int mode) {
        this.mode = mode;
        this.page = page;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        switch (this.mode) {
            case 0:
                this.page.moveCell((Cell) obj);
                return;
            default:
                // Keep only the most recently selected cell
                Cell cell = (Cell) obj;
                ArrayList arrayList = this.page.selectedCells;
                // A cell already in the list is ignored; otherwise the head is dropped before
                // adding, so [A] becomes [B] when B is picked. Only one entry is removed per pick,
                // so a list that already held several stays longer than one.
                if (!arrayList.contains(cell)) {
                    if (!arrayList.isEmpty()) {
                        arrayList.remove(0);
                    }
                    arrayList.add(cell);
                    return;
                }
                return;
        }
    }
}
