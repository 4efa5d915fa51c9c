package veldenia.ambi.pages;



import model.Network2;
import app.model.SiteGroup;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import pager.PageProvider;

public abstract class AbstractCasaPage extends BaseScreenFragment implements PageProvider
{
  public Network2 network;
  public SiteGroup group;
  public int selectedId = -1;
  public int tabIndex;

  /**
   * Intentionally left empty, so subclasses cannot add toolbar buttons through this hook.
   */
  @Override
  public final void setupToolbarButtons() {
  }

  public final void addMenuItem(Menu menu, int itemId, int iconId, int titleId)
  {
      String string = UiUtils.getString((Casa)q1(), titleId);
      // Order menu.size() + 1 places the new item after the items already in the menu.
      MenuItem item = menu.add(0, itemId, menu.size() + 1, string);
      // mutate() keeps changes to this icon from affecting other users of the same resource
      // drawable.
      Drawable icon = (UiUtils.getDrawable(((Casa)q1()).getResources(), iconId)).mutate();
      item.setIcon(icon);
    }

  public final void showPage(BaseScreenFragment fragment) {
      FragmentManager fragmentManager = ((Casa) q1()).v();
      // When R0() is true, the fragment goes through two committed transactions (h, then e)
      // instead of replacing the container content.
      if (fragment.R0()) {
          androidx.fragment.app.a_2 transaction = UiUtils.beginTransaction(fragmentManager);
          transaction.h(fragment);
          transaction.g(false);
          transaction = new androidx.fragment.app.a_2(fragmentManager);
          transaction.e(fragment);
          transaction.g(false);
      } else {
          androidx.fragment.app.a_2 transaction = UiUtils.beginTransaction(fragmentManager);
          transaction.p = true;
          // The fragment's class name is used as its tag in the container.
          transaction.l(2131297036, fragment, fragment.getClass().getName());
          transaction.g(false);
      }
  }

  public final BaseScreenFragment openPage(Class clazz, boolean flag)
  {
    return BaseScreenFragment.initFragment((Casa)q1(), clazz.getName(), null, null, null, flag);
  }

  public abstract BaseScreenFragment createFragment(int paramInt);
}
