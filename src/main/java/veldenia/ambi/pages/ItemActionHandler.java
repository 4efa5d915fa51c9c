/*
 * Callback tied to one device row of a NetworkPage: handle reacts to a picked network by closing
 * the top fragment and reporting the device click, and onResult opens the update dialog for the
 * returned fixture.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.view.View;

import app.device.Device;
import app.model.Fixture;
import veldenia.ambi.ui.Casa;

public final class ItemActionHandler implements PageCallback2, ActionHandler
{
  public final NetworkPage page;
  public final View view;
  public final Device item;

  public ItemActionHandler(NetworkPage page, View view, Device item)
  {
    this.view = view;
    this.page = page;
    this.item = item;
  }

  @Override public final void handle(Casa ui, View source)
  {
    // Sources not tagged with a Network2 are ignored; the back stack is popped before the page
    // handles the click.
    if (source.getTag() instanceof Network2)
    {
      ui.getSupportFragmentManager().popBackStack();

      Network2 network = (Network2)source.getTag();
      page.onDeviceClicked(ui, view, item, network);
    }
  }

  @Override public final void onResult(Fixture fixture)
  {
    page.showUpdateDialog((Casa)page.requireActivity(), view, item, fixture, item.getFirmwareGrade(), false, false);
  }
}
