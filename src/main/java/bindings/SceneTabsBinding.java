package bindings;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/** The views of the scene tabs page: its root and the bottom navigation with the tabs. */
public final class SceneTabsBinding {
    public final ConstraintLayout root;
    public final BottomNavigationView bottomNavigation;

    public SceneTabsBinding(ConstraintLayout root, BottomNavigationView bottomNavigation) {
        this.root = root;
        this.bottomNavigation = bottomNavigation;
    }
}
