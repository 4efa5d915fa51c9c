package veldenia.ambi.pages;

/**
 * Holds a LocationPickerPage reference that is fixed at construction.
 */
public final class OwnerHolder {
   public final LocationPickerPage owner;

   public OwnerHolder(LocationPickerPage owner) {
      this.owner = owner;
   }
}
