/*
 * Enumerates firmware variants whose value equals their ordinal, with all caching values() so that
 * index lookups avoid copying the array.
 */
package app.model;

public enum FirmwareVariant
{
  FirmwareVariant_Legacy(0), FirmwareVariant_Normal(1), FirmwareVariant_DGW(2), FirmwareVariant_DC(3), FirmwareVariant_DG(4), FirmwareVariant_5(5), FirmwareVariant_6(6), FirmwareVariant_7(7);
  
  public final int value;
  public static final FirmwareVariant[] all = values();
  
  private FirmwareVariant(int value)
  {
    this.value = value;
  }
}
