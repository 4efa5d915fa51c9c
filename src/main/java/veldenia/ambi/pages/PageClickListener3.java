/*
 * Routes a click on a GatewayPairPage: kind 0 starts pairing the gateway through the page's static
 * pairGateway, and any other kind opens the contact page.
 */
package veldenia.ambi.pages;

import android.view.View;

public final class PageClickListener3 implements View.OnClickListener
{
	public final int kind;
	public final GatewayPairPage page;

	public PageClickListener3(GatewayPairPage page, int kind)
	{
		this.kind = kind;
		this.page = page;
	}

	@Override
	public final void onClick(View view)
	{
		switch (this.kind)
		{
			case 0:
				GatewayPairPage.pairGateway(page);
				break;

			default:
				page.showContactPage();
				break;
		}
	}
}
