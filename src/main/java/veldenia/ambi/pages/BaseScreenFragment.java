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

import androidx.fragment.app.H_2;
import androidx.fragment.app.O_2;
import androidx.fragment.app.a_2;
import androidx.fragment.app.w_2;
import app.log.DeviceLog;
import app.model.SwitchListener;
import app.recyclerview.TextChangeListener;
import veldenia.ambi.core.view.ToolbarView;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

public class BaseScreenFragment extends w_2 implements SwitchListener, TextView.OnEditorActionListener, TextChangeListener, View.OnClickListener {
   public BaseScreenFragment parentScreen;
   public View contentView;
   public Rect bounds;
   public boolean topLevel;

   /**
    * Nested screens ask their outermost parent, so a whole chain shares one container id.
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
      O_2 manager = ((Casa) this.q1()).v();
      // Both transactions run only when R0 is true; the detach is committed before the attach is
      // built.
      if (this.R0()) {
         a_2 detach = UiUtils.beginTransaction(manager);
         detach.h(this);
         detach.g(false);
         a_2 attach = new a_2(manager);
         attach.e(this);
         attach.g(false);
      }
   }

   public final PageActionBar obtainToolbarController() {
      PageActionBar controller = null;
      // An IllegalStateException here is swallowed and yields null, because controller is still
      // null until the fallback line runs.
      try {
         View root;
         if (this.T != null) {
            root = findFragmentRoot(this.T.getParent());
         } else {
            root = null;
         }

         if (root != null) {
            ViewGroup group = (ViewGroup) root.findViewById(2131296310);
            if (group != null) {
               // Any root other than level2 gets its own new controller; a level2 root gets one
               // only for top-level screens. Otherwise the shared splashScreen controller is
               // returned.
               if (root.getId() != veldenia.ambi.R.id.level2) {
                  PageActionBar created = new PageActionBar((Casa) this.q1(), true);
                  created.attachTo(group);
                  return created;
               }

               if (this.isTopLevel()) {
                  PageActionBar created = new PageActionBar((Casa) this.q1(), true);
                  created.attachTo(group);
                  return created;
               }
            }
         }

         controller = ((Casa) this.q1()).ui.splashScreen;
      } catch (IllegalStateException e) {
      }
      return controller;
   }

   // Walks up the view hierarchy to the first view holding a toolbar container.
   public static View findFragmentRoot(ViewParent parent) {
      if (!(parent instanceof View)) {
         return null;
      } else {
         View view = (View) parent;
         if (view.getId() == 16908290) {
            return null;
         } else {
            return view.findViewById(2131296310) != null ? view : findFragmentRoot(parent.getParent());
         }
      }
   }

   public final ToolbarView findToolbarView() {
      View parent = null;
      ViewParent viewParent;
      // Looks two levels above T; if T or its parent is null, the result is null.
      if (this.T != null && (viewParent = this.T.getParent()) != null) {
         parent = (View) viewParent.getParent();
      }

      return parent != null ? (ToolbarView) parent.findViewById(2131297741) : null;
   }

   public final ViewGroup findContentGroup() {
      if (this.T != null) {
         return (ViewGroup) this.T.getParent();
      } else {
         Window window = ((Casa) this.q1()).ui.casa.getWindow();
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

   public boolean isNested() {
      return this.parentScreen != null ? this.parentScreen.isNested() : false;
   }

   public final boolean hasBackButton() {
      O_2 manager = ((Casa) this.q1()).v();
      if (this.isNested()) {
         w_2 current = (BaseScreenFragment) manager.B(2131297334);
         return current != null && !TextUtils.isEmpty(current.M);
      }

      // Counts back stack entries above the topmost home, bottom-nav or scene-tabs entry. For a
      // stack [Home, A, B] the count is 2, so the button shows; an empty stack gives 0.
      int index = manager.E();
      int count = 0;
      for (; index > 0; --index) {
         a_2 entry = manager.D(index - 1);
         if (TextUtils.equals(entry.i, ConfigPage.class.getName())
               || TextUtils.equals(entry.i, BottomNavPage.class.getName())
               || TextUtils.equals(entry.i, SceneTabsPage.class.getName())) {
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

      O_2 manager = ((Casa) this.q1()).v();
      int index = manager.E();
      // The loop stops at the topmost scene-tabs or bottom-nav entry. If neither is on the stack,
      // index runs down to 0 and no close button is shown.
      for (; index > 0; --index) {
         a_2 entry = manager.D(index - 1);
         if (TextUtils.equals(entry.i, SceneTabsPage.class.getName())
               || TextUtils.equals(entry.i, BottomNavPage.class.getName())) {
            break;
         }
      }

      return index > 0;
   }

   public final boolean isTopLevel() {
      return this.parentScreen != null ? this.parentScreen.isTopLevel() : this.topLevel;
   }

   public void setupToolbarButtons() {
      ((Casa) this.q1()).ui.attachPage(this);
      PageActionBar toolbar;
      // Top-level screens put close on the main controller with its own listener and back on the
      // obtained one. Other screens use one toolbar where back wins over close.
      if (this.isTopLevel()) {
         PageActionBar mainToolbar = ((Casa) this.q1()).ui.splashScreen;
         if (mainToolbar != null) {
            mainToolbar.resetButtons();
            if (this.hasCloseButton()) {
               mainToolbar.showTextSlot(UiUtils.getString((Casa) this.q1(), 2131820643), "close", null,
                     new ActionClickListener(2, this));
            }
         }

         toolbar = this.obtainToolbarController();
         if (toolbar != null) {
            toolbar.resetButtons();
            if (this.hasBackButton()) {
               toolbar.showTextSlot(UiUtils.getString((Casa) this.q1(), 2131820635), "back",
                     UiUtils.getDrawable(((Casa) this.q1()).getResources(), 2131231003), this);
            }
         }
      } else {
         toolbar = this.obtainToolbarController();
         if (toolbar != null) {
            toolbar.resetButtons();
            if (this.hasBackButton()) {
               toolbar.showTextSlot(UiUtils.getString((Casa) this.q1(), 2131820635), "back",
                     UiUtils.getDrawable(((Casa) this.q1()).getResources(), 2131231003), this);
            } else if (this.hasCloseButton()) {
               toolbar.showTextSlot(UiUtils.getString((Casa) this.q1(), 2131820643), "close", null, this);
            }
         }
      }
   }

   @Override
   public void Z0(Bundle bundle) {
      super.Z0(bundle);
      DeviceLog.info(this + "onCreate");
   }

   @Override
   public void i1(Bundle bundle) {
   }

   @Override
   public void a1() {
      this.R = true;
      DeviceLog.debug(this + " onDestroy");
   }

   @Override
   public void b1() {
      this.R = true;
      DeviceLog.debug(this + " onDestroyView");
   }

   @Override
   public void g1() {
      this.R = true;
   }

   @Override
   public void h1() {
      this.R = true;
      DeviceLog.debug(this + " onResume");
   }

   // Forces single-line, end-ellipsized text on non-editable one-line text views.
   public static void makeTextSingleLine(View view) {
      // Recurses through groups. Editable fields and views with more than one line are left alone,
      // and an ellipsize already set is kept.
      if (view instanceof ViewGroup) {
         ViewGroup group = (ViewGroup) view;
         int childCount = group.getChildCount();

         for (int i = 0; i < childCount; ++i) {
            makeTextSingleLine(group.getChildAt(i));
         }
      } else if (view instanceof TextView && !(view instanceof EditText)) {
         TextView textView = (TextView) view;
         if (textView.getMaxLines() == 1) {
            textView.setSingleLine();
            if (textView.getEllipsize() == null) {
               textView.setEllipsize(TextUtils.TruncateAt.END);
            }
         }
      }
   }

   @Override
   public void j1() {
      this.R = true;
      DeviceLog.debug(this + " onStart");
      // Subclass preparation runs before the toolbar buttons are computed, and text views are
      // adjusted last.
      this.onPrepareStart();
      this.setupToolbarButtons();
      makeTextSingleLine(this.T);
   }

   @Override
   public void k1() {
      this.R = true;
      DeviceLog.debug(this + " onStop");
      // Removes the view found for the content group, clears its tag and drops it from
      // scannerViews so it is no longer tracked once off screen.
      if (((Casa) this.q1()).ui.currentPage != null) {
         UI ui = ((Casa) this.q1()).ui;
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
      if (container != null) {
         ViewParent parent = container.getParent();
         if (parent != null) {
            View root = (View) parent.getParent();
            if (root != null) {
               int visibility;
               // 0 is View.VISIBLE and 8 is View.GONE, so these header views show only for
               // top-level screens.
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

   /**
    * Returns no view by default; subclasses supply their layout here.
    */
   public View createChildView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
      DeviceLog.debug(this + " childCreateView");
      return null;
   }

   @Override
   public void l1(View view, Bundle bundle) {
   }

   @Override
   public String toString() {
      return this.getClass().getSimpleName() + "{" + this.M + ", " + this.hashCode() + "} ";
   }

   public static Rect rectOf(int width, int height) {
      return new Rect(0, 0, width, height);
   }

   public static BaseScreenFragment initFragment(Casa casa, String className, BaseScreenFragment parentScreen, View contentView, Rect bounds, boolean topLevel) {
      H_2 factory = casa.v().G();
      casa.getClassLoader();
      BaseScreenFragment fragment = (BaseScreenFragment) factory.a(className);
      // The screen fields are set only when M is true. Otherwise the fragment keeps a null parent
      // and topLevel false, so getContainerId returns android.R.id.content.
      if (casa.M()) {
         fragment.parentScreen = parentScreen;
         fragment.contentView = contentView;
         fragment.bounds = bounds;
         fragment.topLevel = topLevel;
      }

      return fragment;
   }

   public static void startActivityForResultSafe(NetworkSettingsPage page, Intent intent, int requestCode, boolean start) {
      if (start) {
         ((BaseScreenFragment) page).superStartActivityForResult(intent, requestCode & '\uffff');
      }
   }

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
