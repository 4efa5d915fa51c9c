package app.ui2;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of the app's one activity (Casa): an AppCompat activity, so that the AppCompat and
 * Material widgets of the pages get their delegate, theme and support fragment manager. Pages and
 * helpers type the activity they run in as HostActivity.
 */
public abstract class HostActivity extends AppCompatActivity {
}
