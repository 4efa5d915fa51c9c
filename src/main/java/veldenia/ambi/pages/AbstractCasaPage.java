package veldenia.ambi.pages;



import model.Network2;
import app.model.SiteGroup;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import com.google.android.material.navigation.NavigationBarView;

public abstract class AbstractCasaPage extends BaseScreenFragment implements NavigationBarView.OnItemSelectedListener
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
      String string = UiUtils.getString((Casa)requireActivity(), titleId);
      // Order menu.size() + 1 places the new item after the items already in the menu.
      MenuItem item = menu.add(0, itemId, menu.size() + 1, string);
      // mutate() keeps changes to this icon from affecting other users of the same resource
      // drawable.
      Drawable icon = (UiUtils.getDrawable(((Casa)requireActivity()).getResources(), iconId)).mutate();
      item.setIcon(icon);
    }

  public final void showPage(BaseScreenFragment fragment) {
      FragmentManager fragmentManager = ((Casa) requireActivity()).getSupportFragmentManager();
      // When the fragment is already added, it goes through two committed transactions (detach,
      // then attach) instead of replacing the container content.
      if (fragment.isAdded()) {
          androidx.fragment.app.FragmentTransaction transaction = UiUtils.beginTransaction(fragmentManager);
          transaction.detach(fragment);
          transaction.commit();
          transaction = fragmentManager.beginTransaction();
          transaction.attach(fragment);
          transaction.commit();
      } else {
          androidx.fragment.app.FragmentTransaction transaction = UiUtils.beginTransaction(fragmentManager);
          transaction.setReorderingAllowed(true);
          // The fragment's class name is used as its tag in the container.
          transaction.replace(2131297036, fragment, fragment.getClass().getName());
          transaction.commit();
      }
  }

  public final BaseScreenFragment openPage(Class clazz, boolean flag)
  {
    return BaseScreenFragment.initFragment((Casa)requireActivity(), clazz.getName(), null, null, null, flag);
  }

  public abstract BaseScreenFragment createFragment(int paramInt);

  /**
   * A tab of the navigation bar was picked. The first pick and a pick of another tab record the
   * tab and show its page; another tab first pops the back stack down to this page's own entry.
   * Picking the selected tab again shows the page on top of the stack, if it is not a tab host.
   */
  @Override
  public final boolean onNavigationItemSelected(MenuItem item)
  {
    int itemId = item.getItemId();
    BaseScreenFragment fragment = createFragment(itemId);
    FragmentManager fragmentManager = ((Casa) requireActivity()).getSupportFragmentManager();
    if (this.selectedId == -1) {
      this.selectedId = itemId;
    } else if (this.selectedId == itemId) {
      int count = fragmentManager.getBackStackEntryCount();
      if (count > 0) {
        Fragment top = fragmentManager.findFragmentByTag(fragmentManager.getBackStackEntryAt(count - 1).getName());
        if (top != null && !(top instanceof AbstractCasaPage)) {
          fragment = (BaseScreenFragment) top;
        }
      }
    } else {
      this.selectedId = itemId;
      for (int count = fragmentManager.getBackStackEntryCount(); count > 0
          && !TextUtils.equals(fragmentManager.getBackStackEntryAt(count - 1).getName(), getClass().getName()); count--) {
        fragmentManager.popBackStack();
      }
    }
    showPage(fragment);
    return true;
  }
}
