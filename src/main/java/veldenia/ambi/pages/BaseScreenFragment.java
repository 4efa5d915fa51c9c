/*
 * Base fragment for the app's screens: it works out which container a screen belongs in, which
 * toolbar it drives and whether that toolbar shows a back or close button. Nested screens hand
 * container id, nesting and top-level status up the parentScreen chain, so the root screen decides
 * for all of them. On start it runs the subclass hook, then sets the toolbar buttons, then forces
 * one-line text views to ellipsize. initFragment builds instances through the FragmentFactory.
 * Subclasses supply their view through createChildView, which returns null here.
 */
package veldenia.ambi.pages;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentFactory;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import app.log.DeviceLog;
import app.model.SwitchListener;
import app.recyclerview.TextChangeListener;
import veldenia.ambi.core.view.ToolbarView;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

public class BaseScreenFragment extends Fragment implements SwitchListener, TextView.OnEditorActionListener, TextChangeListener, View.OnClickListener {
   public BaseScreenFragment parentScreen;
   public View contentView;
   public Rect bounds;
   public boolean topLevel;

   /**
    * Recurses to the root of the parentScreen chain, and only the root's top-level flag picks the
    * id: a child whose root has topLevel true gets R.id.pages, and a screen with no parent and
    * topLevel false gets android.R.id.content.
    */
   public int getContainerId() {
      if (this.parentScreen != null) {
         return this.parentScreen.getContainerId();
      } else {
         return this.isTopLevel() ? veldenia.ambi.R.id.pages : android.R.id.content;
      }
   }

   // Detaches and re-attaches this fragment so its view is recreated.
   public void reattach() {
      FragmentManager manager = ((Casa) this.requireActivity()).getSupportFragmentManager();
      // Both transactions run only when isAdded is true; the detach is committed before the attach is
      // built.
      if (this.isAdded()) {
         FragmentTransaction detach = UiUtils.beginTransaction(manager);
         detach.detach(this);
         detach.commit();
         FragmentTransaction attach = manager.beginTransaction();
         attach.attach(this);
         attach.commit();
      }
   }

   /**
    * Returns a new PageActionBar attached to the container group in the nearest ancestor that
    * holds one, unless that ancestor is level2 and the screen is not top-level. In that case, or
    * when there is no root or group, it falls back to the activity's splashScreen bar. An
    * IllegalStateException, such as requireActivity on a detached fragment, makes it return null.
    */
   public final PageActionBar obtainToolbarController() {
      PageActionBar controller = null;
      try {
         View root;
         if (this.getView() != null) {
            root = findFragmentRoot(this.getView().getParent());
         } else {
            root = null;
         }

         if (root != null) {
            ViewGroup group = (ViewGroup) root.findViewById(2131296310);
            if (group != null) {
               if (root.getId() != veldenia.ambi.R.id.level2) {
                  PageActionBar created = new PageActionBar((Casa) this.requireActivity(), true);
                  created.attachTo(group);
                  return created;
               }

               if (this.isTopLevel()) {
                  PageActionBar created = new PageActionBar((Casa) this.requireActivity(), true);
                  created.attachTo(group);
                  return created;
               }
            }
         }

         controller = ((Casa) this.requireActivity()).ui.splashScreen;
      } catch (IllegalStateException e) {
      }
      return controller;
   }

   // Walks up the view hierarchy to the first view holding a toolbar container.
   public static View findFragmentRoot(ViewParent parent) {
      // A parent that is not a View ends the search with null.
      if (!(parent instanceof View)) {
         return null;
      } else {
         View view = (View) parent;
         // Reaching a view with this id also stops the search without a result.
         if (view.getId() == 16908290) {
            return null;
         } else {
            // findViewById also matches the view itself and its descendants, so the first ancestor
            // that contains the container is returned.
            return view.findViewById(2131296310) != null ? view : findFragmentRoot(parent.getParent());
         }
      }
   }

   public final ToolbarView findToolbarView() {
      View parent = null;
      ViewParent viewParent;
      // Looks two levels above the view; if the view or its parent is null, the result is null.
      if (this.getView() != null && (viewParent = this.getView().getParent()) != null) {
         parent = (View) viewParent.getParent();
      }

      return parent != null ? (ToolbarView) parent.findViewById(2131297741) : null;
   }

   /**
    * Prefers the parent of this fragment's view. Before a view exists, it falls back to the
    * content view of the activity's window, and it logs and returns null when there is no window.
    */
   public final ViewGroup findContentGroup() {
      if (this.getView() != null) {
         return (ViewGroup) this.getView().getParent();
      } else {
         Window window = ((Casa) this.requireActivity()).ui.casa.getWindow();
         if (window == null) {
            DeviceLog.info("findContentView: window null");
            return null;
         } else {
            return (ViewGroup) window.findViewById(android.R.id.content);
         }
      }
   }

   public final BaseScreenFragment getParentScreen() {
      return this.parentScreen;
   }

   /**
    * In this class the chain always ends in false, so true can only come from an override in this
    * screen or an ancestor.
    */
   public boolean isNested() {
      return this.parentScreen != null ? this.parentScreen.isNested() : false;
   }

   public final boolean hasBackButton() {
      FragmentManager manager = ((Casa) this.requireActivity()).getSupportFragmentManager();
      if (this.isNested()) {
         // When nested, a back button is shown only if the fragment in this fixed container
         // carries a non-empty tag.
         Fragment current = (BaseScreenFragment) manager.findFragmentById(2131297334);
         return current != null && !TextUtils.isEmpty(current.getTag());
      }

      // Counts back-stack entries above the most recent ConfigPage, BottomNavPage or SceneTabsPage
      // entry. For the stack [BottomNavPage, A, B] the count is 2, so the result is true. For [A,
      // ConfigPage] the count is 0, and an empty stack also gives false.
      int index = manager.getBackStackEntryCount();
      int count = 0;
      for (; index > 0; --index) {
         FragmentManager.BackStackEntry entry = manager.getBackStackEntryAt(index - 1);
         if (TextUtils.equals(entry.getName(), ConfigPage.class.getName())
               || TextUtils.equals(entry.getName(), BottomNavPage.class.getName())
               || TextUtils.equals(entry.getName(), SceneTabsPage.class.getName())) {
            break;
         }

         ++count;
      }

      return count > 0;
   }

   public final boolean hasCloseButton() {
      if (this.isNested()) {
         return false;
      }

      FragmentManager manager = ((Casa) this.requireActivity()).getSupportFragmentManager();
      // The loop leaves index above 0 only when it hits a SceneTabsPage or BottomNavPage entry, so
      // any such entry in the stack gives true. For [SceneTabsPage, X] it stops at 1, and
      // ConfigPage does not count here.
      int index = manager.getBackStackEntryCount();
      for (; index > 0; --index) {
         FragmentManager.BackStackEntry entry = manager.getBackStackEntryAt(index - 1);
         if (TextUtils.equals(entry.getName(), SceneTabsPage.class.getName())
               || TextUtils.equals(entry.getName(), BottomNavPage.class.getName())) {
            break;
         }
      }

      return index > 0;
   }

   /**
    * Only the root screen's topLevel field is read.
    */
   public final boolean isTopLevel() {
      return this.parentScreen != null ? this.parentScreen.isTopLevel() : this.topLevel;
   }

   public void setupToolbarButtons() {
      ((Casa) this.requireActivity()).ui.attachPage(this);
      PageActionBar toolbar;
      // A top-level screen puts close on the activity's main bar, using a ClickDispatcher, and
      // back on its own bar. Other screens put back or close on their own bar, with back taking
      // priority, and both are handled by this fragment's onClick.
      if (this.isTopLevel()) {
         PageActionBar mainToolbar = ((Casa) this.requireActivity()).ui.splashScreen;
         if (mainToolbar != null) {
            mainToolbar.resetButtons();
            if (this.hasCloseButton()) {
               mainToolbar.showTextSlot(UiUtils.getString((Casa) this.requireActivity(), 2131820643), "close", null,
                     new ClickDispatcher(2, this));
            }
         }

         toolbar = this.obtainToolbarController();
         if (toolbar != null) {
            toolbar.resetButtons();
            if (this.hasBackButton()) {
               toolbar.showTextSlot(UiUtils.getString((Casa) this.requireActivity(), 2131820635), "back",
                     UiUtils.getDrawable(((Casa) this.requireActivity()).getResources(), 2131231003), this);
            }
         }
      } else {
         toolbar = this.obtainToolbarController();
         if (toolbar != null) {
            toolbar.resetButtons();
            if (this.hasBackButton()) {
               toolbar.showTextSlot(UiUtils.getString((Casa) this.requireActivity(), 2131820635), "back",
                     UiUtils.getDrawable(((Casa) this.requireActivity()).getResources(), 2131231003), this);
            } else if (this.hasCloseButton()) {
               toolbar.showTextSlot(UiUtils.getString((Casa) this.requireActivity(), 2131820643), "close", null, this);
            }
         }
      }
   }

   @Override
   public void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      DeviceLog.info(this + "onCreate");
   }

   @Override
   public void onSaveInstanceState(Bundle bundle) {
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      DeviceLog.debug(this + " onDestroy");
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      DeviceLog.debug(this + " onDestroyView");
   }

   @Override
   public void onPause() {
      super.onPause();
   }

   @Override
   public void onResume() {
      super.onResume();
      DeviceLog.debug(this + " onResume");
   }

   // Forces single-line, end-ellipsized text on non-editable one-line text views.
   public static void makeTextSingleLine(View view) {
      // A null view matches neither branch, so nothing happens. An ellipsize mode that is already
      // set is kept.
      if (view instanceof ViewGroup) {
         ViewGroup group = (ViewGroup) view;
         int childCount = group.getChildCount();

         for (int i = 0; i < childCount; ++i) {
            makeTextSingleLine(group.getChildAt(i));
         }
      } else if (view instanceof TextView && !(view instanceof EditText)) {
         TextView textView = (TextView) view;
         // Only views already limited to one line are changed; multi-line text views are left
         // alone.
         if (textView.getMaxLines() == 1) {
            textView.setSingleLine();
            if (textView.getEllipsize() == null) {
               textView.setEllipsize(TextUtils.TruncateAt.END);
            }
         }
      }
   }

   @Override
   public void onStart() {
      super.onStart();
      DeviceLog.debug(this + " onStart");
      // The subclass hook runs before the toolbar is configured, so state it prepares is in place
      // when hasBackButton and hasCloseButton are checked.
      this.onPrepareStart();
      this.setupToolbarButtons();
      makeTextSingleLine(this.getView());
   }

   @Override
   public void onStop() {
      super.onStop();
      DeviceLog.debug(this + " onStop");
      // Runs only while the activity's UI has a current page. It removes the view that UI maps to
      // this screen's content group, clears that view's tag and drops it from scannerViews.
      if (((Casa) this.requireActivity()).ui.currentPage != null) {
         UI ui = ((Casa) this.requireActivity()).ui;
         ViewGroup group = this.findContentGroup();
         if (group != null) {
            View view = ui.findViewFor(group);
            if (view != null) {
               group.removeView(view);
               view.setTag(null);
               ui.scannerViews.remove(view);
            }
         }
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
      DeviceLog.debug(this + "onCreateView container=" + container);
      // Looks two levels above the container. Top-level screens make the toolbar group inside
      // level2, row1 and the third view VISIBLE (0), and all other screens make them GONE (8).
      if (container != null) {
         ViewParent parent = container.getParent();
         if (parent != null) {
            View root = (View) parent.getParent();
            if (root != null) {
               int visibility;
               if (this.isTopLevel()) {
                  visibility = 0;
               } else {
                  visibility = 8;
               }

               View level = root.findViewById(veldenia.ambi.R.id.level2);
               if (level != null) {
                  level.findViewById(2131296310).setVisibility(visibility);
               }

               View row = root.findViewById(veldenia.ambi.R.id.row1);
               if (row != null) {
                  row.setVisibility(visibility);
               }

               View other = root.findViewById(2131296485);
               if (other != null) {
                  other.setVisibility(visibility);
               }
            }
         }
      }

      return this.createChildView(inflater, container, bundle);
   }

   public View createChildView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
      DeviceLog.debug(this + " childCreateView");
      // Subclasses that don't override this get no view.
      return null;
   }

   @Override
   public void onViewCreated(View view, Bundle bundle) {
   }

   @Override
   public String toString() {
      // Used in every lifecycle log line, with hashCode telling apart instances that share a tag.
      return this.getClass().getSimpleName() + "{" + this.getTag() + ", " + this.hashCode() + "} ";
   }

   /**
    * For example, rectOf(320, 480) gives the rect from (0, 0) to (320, 480).
    */
   public static Rect rectOf(int width, int height) {
      return new Rect(0, 0, width, height);
   }

   public static BaseScreenFragment initFragment(Casa casa, String className, BaseScreenFragment parentScreen, View contentView, Rect bounds, boolean topLevel) {
      FragmentFactory factory = casa.getSupportFragmentManager().getFragmentFactory();
      // The class name must name a BaseScreenFragment subclass that the factory can build, or the
      // cast fails.
      BaseScreenFragment fragment = (BaseScreenFragment) factory.instantiate(casa.getClassLoader(), className);
      // The screen fields are set only in the tablet layout. Otherwise the fragment keeps a null parent
      // and topLevel false, so getContainerId returns android.R.id.content.
      if (casa.isTabletLayout()) {
         fragment.parentScreen = parentScreen;
         fragment.contentView = contentView;
         fragment.bounds = bounds;
         fragment.topLevel = topLevel;
      }

      return fragment;
   }

   public static void startActivityForResultSafe(NetworkSettingsPage page, Intent intent, int requestCode, boolean start) {
      // Nothing happens when start is false. The mask keeps the low 16 bits of the request code,
      // so 0x10005 becomes 5.
      if (start) {
         ((BaseScreenFragment) page).superStartActivityForResult(intent, requestCode & '\uffff');
      }
   }

   /**
    * These empty callbacks are the defaults that subclasses override.
    */
   @Override
   public void onClick(View view) {
   }

   @Override
   public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
      return false;
   }

   @Override
   public void onTextValue(String value) {
   }

   public void onPrepareStart() {
   }

   // Calls the inherited implementation directly, bypassing any override.
   private void superStartActivityForResult(Intent intent, int requestCode) {
      super.startActivityForResult(intent, requestCode);
   }
}
