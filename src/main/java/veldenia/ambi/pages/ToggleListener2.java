/*
 * Writes a switch's checked state into the owner's gatewayState, with the setting chosen by mode.
 * Mode 0 sets gatewayNotify. Mode 1 sets externalBridgeEnabled and passes it to the controller's
 * toggleLocal. Mode 2 and the default mode set option bits, then set bit 1 when option 2 or option
 * 4 is on. Each branch acts only when the stored value differs from the new one, so repeating the
 * same state calls neither notifyChanged nor the controller.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.widget.CompoundButton;


public final class ToggleListener2 implements CompoundButton.OnCheckedChangeListener {

   public final int mode;
   public final GeneralSettingsPage owner;

   public ToggleListener2(GeneralSettingsPage page, int mode) {
      this.mode = mode;
      this.owner = page;
   }

   @Override
   public final void onCheckedChanged(CompoundButton button, boolean arg2) {
      switch (this.mode) {
         case 0:
            {
               if (((GatewayBasePage) this.owner).gatewayState.gatewayNotify != arg2) {
                  // The inner test repeats the outer one; the value is written and listeners are
                  // notified only on a change.
                  if ((((GatewayBasePage) this.owner).gatewayState.gatewayNotify) != arg2) {
                     ((GatewayBasePage) this.owner).gatewayState.gatewayNotify = arg2;
                     ((GatewayBasePage) this.owner).gatewayState.notifyChanged();
                  }
               }
            }

            break;
         case 1:
            {
               if (((GatewayBasePage) this.owner).gatewayState.externalBridgeEnabled != arg2) {
                  if ((((GatewayBasePage) this.owner).gatewayState.externalBridgeEnabled) != arg2) {
                     ((GatewayBasePage) this.owner).gatewayState.externalBridgeEnabled = arg2;
                     ((GatewayBasePage) this.owner).gatewayState.notifyChanged();
                  }

                  ((GatewayBasePage) this.owner).gatewayState.controller.toggleLocal(((GatewayBasePage) this.owner).gatewayState.externalBridgeEnabled);
               }
            }

            break;
         case 2:
            {
               // The option mask is written with the checked value, then flag 1 is derived from
               // options 2 and 4.
               if (((GatewayBasePage) this.owner).gatewayState.hasGatewayOption(2) != arg2) {
                  ((GatewayBasePage) this.owner).gatewayState.gatewayOptions = Network2.withFlag(((GatewayBasePage) this.owner).gatewayState.gatewayOptions, 7938, arg2);
                  // For example, turning option 2 off while option 4 is still set leaves flag 1
                  // set; it clears only when both are off.
                  boolean gatewayOptions = !((GatewayBasePage) this.owner).gatewayState.hasGatewayOption(2) && !((GatewayBasePage) this.owner).gatewayState.hasGatewayOption(4) ? false : true;
                  ((GatewayBasePage) this.owner).gatewayState.gatewayOptions = Network2.withFlag(((GatewayBasePage) this.owner).gatewayState.gatewayOptions, 1, gatewayOptions);
                  ((GatewayBasePage) this.owner).gatewayState.notifyChanged();
               }
            }
            break;
         default: {
            // Four masks are written with the same checked value before flag 1 is recomputed, as
            // in mode 2.
            if (((GatewayBasePage) this.owner).gatewayState.hasGatewayOption(4) != arg2) {
               ((GatewayBasePage) this.owner).gatewayState.gatewayOptions = Network2.withFlag(((GatewayBasePage) this.owner).gatewayState.gatewayOptions, 32852, arg2);
               ((GatewayBasePage) this.owner).gatewayState.gatewayOptions = Network2.withFlag(((GatewayBasePage) this.owner).gatewayState.gatewayOptions, 458760, arg2);
               ((GatewayBasePage) this.owner).gatewayState.gatewayOptions = Network2.withFlag(((GatewayBasePage) this.owner).gatewayState.gatewayOptions, 128, arg2);
               ((GatewayBasePage) this.owner).gatewayState.gatewayOptions = Network2.withFlag(((GatewayBasePage) this.owner).gatewayState.gatewayOptions, 32, arg2);
               boolean gatewayOptions1 = !((GatewayBasePage) this.owner).gatewayState.hasGatewayOption(2) && !((GatewayBasePage) this.owner).gatewayState.hasGatewayOption(4) ? false : true;
               ((GatewayBasePage) this.owner).gatewayState.gatewayOptions = Network2.withFlag(((GatewayBasePage) this.owner).gatewayState.gatewayOptions, 1, gatewayOptions1);
               ((GatewayBasePage) this.owner).gatewayState.notifyChanged();
            }
         }
      }
   }
}
