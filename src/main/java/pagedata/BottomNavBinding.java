package pagedata;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * View binding of the bottom navigation page: its root layout and the navigation bar.
 */
public final class BottomNavBinding {
    public final ConstraintLayout root;
    public final BottomNavigationView bottomNavigation;

    public BottomNavBinding(ConstraintLayout root, BottomNavigationView bottomNavigation) {
        this.root = root;
        this.bottomNavigation = bottomNavigation;
    }
}
