/*
 * Handles clicks on NetworkListPage in three modes. Mode 0 opens the network page with the
 * extended firmware grade. Mode 1 opens FirmwareUpdatePage with two units from a demo network. Any
 * other mode opens AboutPage2 with the page's listener.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.view.View;

import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;
import app.model.FirmwareGrade;
import app.model.Unit;

import java.util.ArrayList;

public final class NetworkClickListener implements View.OnClickListener {

   public final int mode;
   public final NetworkListPage owner;

   public NetworkClickListener(NetworkListPage page, int mode) {
      this.mode = mode;
      this.owner = page;
   }

   @Override
   public final void onClick(View v) {
      switch (this.mode) {
      case 0: {
         NetworkListPage owner = this.owner;
         owner.openNetworkPage(FirmwareGrade.FirmwareGradeExtended);
         return;
      }
      case 1: {
         NetworkListPage owner = this.owner;
         // The page is opened first, and its fields are then set on the instance that openPage
         // returns.
         FirmwareUpdatePage page = (FirmwareUpdatePage) UI.openPage((Casa) owner.requireActivity(), "OcchioNetworkPage", FirmwareUpdatePage.class, true, true, owner.parentScreen, null, null);
         Domain domain = ((Casa) owner.requireActivity()).domain;
         ActionHandler listener = owner.pageListener;
         Network2 network = domain.buildDemoNetwork();
         // Takes the units at indexes 12 and 2 of the demo network, so the network must have at
         // least 13 units or get throws IndexOutOfBoundsException.
         page.extendedFirmware = (Unit) ((ArrayList) network.getUnits()).get(12);
         page.regularFirmware = (Unit) ((ArrayList) network.getUnits()).get(2);
         page.networkListener = listener;
         return;
      }
      default: {
         NetworkListPage owner = this.owner;
         ((AboutPage2) UI.openPage((Casa) owner.requireActivity(), "VeldeniaNetworkInfoPage", AboutPage2.class, true, true, owner.parentScreen, null, null)).info = owner.pageListener;
         return;
      }
      }
   }
}
