/*
 * A grid page of scenes, shown for either a network (scene) or a site (user), with the network
 * taking priority. onPrepareStart wires a renderer-based adapter and a centred flexbox layout
 * manager into the bound RecyclerView. refresh re-renders on the UI thread and is triggered by
 * start and by domain change callbacks, which are registered only between onResume and onPause.
 * The editing flag switches behaviour: in edit mode taps open a per-scene popup menu and touch
 * moves start drag and drop. Outside edit mode, moves on regular scenes are forwarded to the
 * Occhio page, and long presses toggle a scene fully on or off.
 */
package veldenia.ambi.pages;




import model.Network2;
import app.model.SiteGroup;
import app.model.Scene;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.actions.MappingFunction;
import app.actions.TaggedDispatcher;
import app.bluetooth.ScanCallbackTask;
import app.core.DelegatingHolder;
import app.messaging.GenericItemBinding;
import app.model.KeyRole;
import app.model.SceneType;
import app.recyclerview.RendererAdapter;
import swipe.TaggedWrapper;
import app.ui.handlers.ResultCallback;
import app.ui.listeners.SceneTypeDialog;
import app.ui.listeners2.Shape;
import app.ui.listeners2.SceneItemActionHandler;
import app.ui.listeners2.SceneItemCallbacks;
import app.ui.listeners2.SceneItemFactory;
import app.ui2.HostActivity;
import app.window.PopupIconHelper;

import veldenia.ambi.core.view.RoundedImageView;
import veldenia.ambi.core.view.recyclerView.CenterFlexboxLayoutManager;
import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.main.devices.renderer.EmptyViewRenderer;
import veldenia.ambi.ui.main.scenes.renderer.RoundSceneRenderer;
import veldenia.ambi.ui.main.scenes.renderer.SquareSceneRenderer;
import veldenia.ambi.util.UiUtils;

import com.google.android.material.imageview.ShapeableImageView;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class SceneGridPage extends BaseScreenFragment implements SceneItemCallbacks, SceneItemActionHandler, Refreshable {
    /**
     * Collectors.toMap throws IllegalStateException on a duplicate key, so each Shape may
     * appear only once in this stream.
     */
    public final Map typeRenderers = (Map) Stream.of(
            new AbstractMap.SimpleImmutableEntry<>(Shape.ROUND, new SceneItemFactory(0)),
            new AbstractMap.SimpleImmutableEntry<>(Shape.SQUARE, new SceneItemFactory(1))
    )
            .collect(Collectors.toMap(new MappingFunction(14), new MappingFunction(15)));

    /**
     * When non-null, this network decides the title, the listed scenes and the role check; user is
     * then consulted only where the code checks it first.
     */
    public Network2 scene;
    public SiteGroup user;
    public GenericItemBinding binding;
    public RendererAdapter sceneAdapter;
    /**
     * The popup opened by the most recent edit-mode tap.
     */
    public PopupMenu popupMenu;

    @Override
    public final void onPrepareStart() {
        // The binding's views belong to the fragment view, so nothing is wired before that view
        // exists.
        if (getView() == null) return;
        TaggedWrapper registryBuilder = new TaggedWrapper(9);
        // All three renderer types must be registered before the registry is built, because the
        // adapter can only draw item types it knows.
        Iterator iterator = Arrays.asList(RoundSceneRenderer.class, SquareSceneRenderer.class, EmptyViewRenderer.class).iterator();
        while(iterator.hasNext()) {
            Class rendererClass = (Class)iterator.next();
            registryBuilder.registerRenderer(rendererClass);
        }

        MultiHolder registry = registryBuilder.createRendererRegistry();
        CenterFlexboxLayoutManager layoutManager = (CenterFlexboxLayoutManager)((RecyclerView)this.binding.recyclerView).getLayoutManager();
        // Throws if the layout has not assigned a layout manager to the recycler view, so the cast
        // above never proceeds with null.
        Objects.requireNonNull(layoutManager);
        this.sceneAdapter = new RendererAdapter(registry);
        TaggedDispatcher sizeDispatcher = new TaggedDispatcher(this, 26, layoutManager);
        // The size calculator is installed first and requestLayout follows, so the next measure
        // pass already uses it.
        layoutManager.sizeCalculator = new DelegatingHolder(sizeDispatcher);
        layoutManager.requestLayout();
        ((RecyclerView)this.binding.recyclerView).setItemViewCacheSize(layoutManager.getColumnCount());
        ((RecyclerView)this.binding.recyclerView).setAdapter(this.sceneAdapter);
        ((RecyclerView)this.binding.recyclerView).setItemAnimator((RecyclerView.ItemAnimator)null);
        ((ImageView)this.binding.emptyView).setVisibility(View.GONE);
    }

    @Override
    public final View createChildView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // The binding is kept because onPrepareStart, onViewClick and onItemTouch all reach the
        // recycler view through it.
        this.binding = GenericItemBinding.inflate(inflater, container);
        return (ConstraintLayout) this.binding.root;
    }

    /**
     * Undoes a tint on a scene thumbnail. A ShapeableImageView is reset through its image drawable
     * and a RoundedImageView through its background. A null view, or a thumbnail of any other
     * type, is left unchanged.
     */
    public static void clearThumbnail(View view) {
        if (view != null) {
            View thumbnail;
            Drawable drawable;
            if ((thumbnail = view.findViewById(2131297396)) instanceof ShapeableImageView) {
                drawable = ((ShapeableImageView)thumbnail).getDrawable();
            } else {
                drawable = null;
                if (thumbnail instanceof RoundedImageView) {
                    drawable = ((RoundedImageView)thumbnail).getBackground();
                }
            }

            // The overlay is cleared only when a drawable was found, so an untinted thumbnail
            // keeps any overlay it has.
            if (drawable != null) {
                drawable.clearColorFilter();
                thumbnail.getOverlay().clear();
            }

        }
    }


    @Override
    public final void onAllScenesChanged() {
        this.refresh();
    }

    @Override
    public final void onNetworkStateChanged(Network2 network) {
        Network2 current;
        // Compared by reference: only changes to the exact network object shown here trigger a
        // refresh.
        if ((current = this.scene) != null && network == current) {
            refresh();
        }

    }

    @Override
    public final void onSceneAdded(Scene item) {
        this.refresh();
    }

    @Override
    public final void setupToolbarButtons() {
        super.setupToolbarButtons();
        PageActionBar actionBar;
        if ((actionBar = this.obtainToolbarController()) != null) {
            // The title falls back from network name to site name to a resource string; a blank
            // result is replaced by "".
            String title = this.scene != null ? this.scene.name : (this.user != null ? this.user.siteName : UiUtils.getString((Casa) this.requireActivity(), 2131822299));
            if (!UiUtils.isNotBlank(title)) {
                title = "";
            }

            actionBar.setTitle(title);
            // Edit mode shows "done" and "add". Otherwise "edit" appears only for users holding
            // the manager role, so other users never enter edit mode from the toolbar.
            if (this.editing) {
                String doneText = UiUtils.getString((Casa) this.requireActivity(), 2131820659);
                actionBar.showTrailingText(doneText, "done", (Drawable)null, this, true);
                Drawable addIcon = UiUtils.getDrawable(((Casa) this.requireActivity()).getResources(), 2131230993);
                actionBar.showLeadingText("", "add", addIcon, this, true);
            } else if (this.canManageRoles()) {
                actionBar.showTrailingText(UiUtils.getString((Casa) this.requireActivity(), 2131820662), "edit", (Drawable)null, this, true);
            }

        }
    }

    @Override
    public final void refresh2() {
        // The help rows depend on the mode: editing lists the edit-mode icons, and browsing lists
        // the normal icons plus the edit hint when the user may edit.
        GridHelpDialog dialog = GridHelpDialog.create((Casa) this.requireActivity(), this.parentScreen);
        if (this.editing) {
            LightingColorFilter tint = UiUtils.tintFilter;
            dialog.addIconRow(2131230993, 2131821361, tint);
            dialog.addTextRow(2131820659, 2131821365);
            dialog.addIconRow(2131231117, 2131821368, tint);
            dialog.addIconRow(2131231044, 2131821363, tint);
            dialog.addIconRow(2131231065, 2131821366, tint);
            dialog.addIconRow(2131231022, 2131821364, tint);
        } else {
            if (this.canManageRoles()) {
                dialog.addTextRow(2131820662, 2131821360);
            }

            LightingColorFilter tint = UiUtils.tintFilter;
            dialog.addIconRow(2131231117, 2131821377, tint);
            dialog.addIconRow(2131231029, 2131821240, tint);
            dialog.addIconRow(2131231045, 2131821374, tint);
            dialog.addIconRow(2131231047, 2131821369, tint);
            dialog.addIconRow(2131231047, 2131821370, tint);
            dialog.addIconRow(2131231047, 2131821371, tint);
        }

        dialog.show(((Casa) this.requireActivity()).getSupportFragmentManager(), "SceneGridPage");
    }

    @Override
    public final void onViewClick(View view) {
        // Taps are ignored while a drag is in progress (dragView set) and outside edit mode.
        if (this.editing && this.dragView == null) {
            int position = ((RecyclerView) this.binding.recyclerView).getChildAdapterPosition(view);
            // Assumes the adapter lists items in the same order as getSelectedItems() returns them
            // for the current editing flag.
            Scene item = (Scene) getSelectedItems().get(position);
            View anchor = view.findViewById(2131297396);
            if (item != null && anchor != null) {
                // Gravity 80 is Gravity.BOTTOM, so the menu opens below the thumbnail it is
                // anchored to.
                this.popupMenu = new PopupMenu((Casa) this.requireActivity(), anchor, 80);
                MenuInflater menuInflater = this.popupMenu.getMenuInflater();
                menuInflater.inflate(2131623937, this.popupMenu.getMenu());
                this.popupMenu.setOnMenuItemClickListener(new NetworkMenuClickListener(this, item));
                // Menu icons are tinted and forced visible only on API 29 and above. mutate()
                // keeps the tint from changing the shared drawable used elsewhere.
                if (Build.VERSION.SDK_INT >= 29) {
                    for(int index = 0; index < this.popupMenu.getMenu().size(); ++index) {
                        Drawable icon = this.popupMenu.getMenu().getItem(index).getIcon();
                        if (icon != null) {
                            icon.mutate();
                            icon.setColorFilter(UiUtils.iconTint);
                        }
                    }

                    PopupIconHelper.forceShowIcons(this.popupMenu);
                }

                this.popupMenu.show();
            }
        }

    }

    @Override
    public final void onSceneEdited() {
        this.refresh();
    }

    /**
     * Builds a new list on every call: the network's scenes if a network is set, else the site's
     * scenes, else an empty list. The editing flag is passed to both sources and can change which
     * scenes are included.
     */
    public final ArrayList getSelectedItems() {
        ArrayList listOfScenes = new ArrayList();
        if (this.scene != null) {
            listOfScenes.addAll(this.scene.isDemoOrExtended(this.editing));
        } else if (this.user != null) {
            listOfScenes.addAll(this.user.collectScenes(this.editing));
        }

        return listOfScenes;
    }

    /**
     * Checks the site before the network, the reverse of the title's order. Returns false when
     * neither is set.
     */
    public final boolean canManageRoles() {
        if (this.user != null) {
            return this.user.getRole().includes(KeyRole.RoleManager);
        } else if (this.scene != null) {
            return this.scene.hasRole(KeyRole.RoleManager);
        }
        return false;
    }

    @Override
    public final void onClick(View view) {
        // Tags are compared by reference against string literals. "back" and "close" both pop the
        // back stack.
        if (view.getTag() == "back") {
            HostActivity hostActivity = (Casa) this.requireActivity();
            hostActivity.getSupportFragmentManager().popBackStack();
        } else if (view.getTag() == "close") {
            HostActivity hostActivity = (Casa) this.requireActivity();
            hostActivity.getSupportFragmentManager().popBackStack();
        } else if (view.getTag() == "edit") {
            this.requestRoleAccess();
        } else if (view.getTag() == "done") {
            // Leaving edit mode needs a refresh, because getSelectedItems and the toolbar both
            // depend on editing.
            this.editing = false;
            this.refresh();
        } else if (view.getTag() == "add") {
            this.openAddScene((Casa) this.requireActivity());
        }

    }

    /**
     * For a network, the role is requested asynchronously and the listener receives the outcome.
     * For a site, the listener is called with true only if the role is already held. Otherwise
     * nothing happens.
     */
    public final void requestRoleAccess() {
        BooleanResultListener listener = new BooleanResultListener(this, 0);
        if (this.scene != null) {
            this.scene.requireRole(KeyRole.RoleManager, listener);
        } else if (this.user != null && this.user.getRole().includes(KeyRole.RoleManager)) {
            listener.onDone(true);
        }

    }

    @Override
    public final void onResume() {
        super.onResume();
        ((Casa) this.requireActivity()).domain.addListener(this);
    }

    @Override
    public final void onPause() {
        super.onPause();
        ((Casa) this.requireActivity()).domain.removeListener(this);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Refreshes on every start so the grid matches the domain after the page returns to view.
        this.refresh();
    }

    /**
     * Passes the current network and site (either may be null) and a listener bound to this page
     * and activity, then shows the dialog tagged with its class name.
     */
    public final void openAddScene(Casa casa) {
        SceneTypeDialog dialog = new SceneTypeDialog();
        Domain domain = casa.domain;
        Network2 network = this.scene;
        SiteGroup site = this.user;
        TaggedDispatcher listener = new TaggedDispatcher(this, 25, casa);
        dialog.domain = domain;
        dialog.network = network;
        dialog.site = site;
        dialog.itemListener = listener;
        dialog.show(casa.getSupportFragmentManager(), SceneTypeDialog.class.getName());
    }

    @Override
    public final void onSceneRemoved(Scene item) {
        this.refresh();
    }

    /**
     * Scenes with a network group open their details only if that group already grants the manager
     * role. Other scenes ask their network for the role, and the callback receives the activity
     * and scene.
     */
    public final void assignToUser(Casa casa, Scene item) {
       if (item.getNetworkGroup() != null) {
            if (item.getNetworkGroup().getRole().includes(KeyRole.RoleManager)) {
                casa.ui.showDeviceDetails(item);
            }
        } else {
            item.network.requireRole(KeyRole.RoleManager, new ResultCallback(this, casa, item, 9));
        }

    }

    // re-renders the page on the UI thread while the fragment is attached
    public final void refresh() {
        // requireActivity throws once the fragment is detached, so late domain callbacks are
        // dropped here instead.
        if (this.isAdded()) {
            ((Casa) this.requireActivity()).runOnUiThread(new PageRunnable(10, this));
        }
    }

    @Override
    public final void onItemSelected(Scene item) {
        assignToUser((Casa) requireActivity(), item);
    }

    /**
     * Outside edit mode, a long press toggles the scene: an active scene is set to level 0.0, an
     * inactive one to 1.0.
     */
    @Override
    public final void onItemLongPress(Scene item) {
        if(editing) {
            assignToUser((Casa) requireActivity(), item);
        } else {
            if(item.isActive()) {
                item.setLevel(0.0f);
            } else {
                item.setLevel(1.0f);
            }
        }
    }

    /*
     * Support drag and drop in the grid view
     * */
    public ScanCallbackTask touchHelper;
    public View dragView;
    /**
     * Last recorded touch point and the adapter position of the view being dragged.
     */
    public int downX, downY, dragPosition;
    public boolean editing;

    @Override
    public final boolean onItemTouch(View view, MotionEvent event, Scene item) {
        if(editing) {
            int x = (int) event.getX(), y = (int) event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = x; downY = y;
                    break;
                // Handle drag and drop here
                case MotionEvent.ACTION_MOVE:
                    // A drag starts on the first move where both x and y differ from the last
                    // recorded point. From (10,10), a move to (15,10) does not start one, but
                    // (15,12) does.
                    if(dragView == null && (downX != x && downY != y)) {
                        downX = x; downY = y;
                        dragPosition = ((RecyclerView) binding.recyclerView).getChildAdapterPosition(view);
                        dragView = view;
                        // The original view is hidden while its drag shadow follows the finger.
                        // The drag carries no clip data and no flags.
                        dragView.setVisibility(View.INVISIBLE);
                        dragView.startDragAndDrop(null, new View.DragShadowBuilder(dragView), 0, 0);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Up or cancel restores the view and clears dragView, which re-enables taps in
                    // onViewClick.
                    if(dragView != null) {
                        dragView.setVisibility(View.VISIBLE);
                        dragView = null;
                    }
                    break;
            }
        } else {
            // Outside edit mode only regular scenes react: moves go to the Occhio page and a lift
            // closes it. All other events are still consumed by the final return.
            if(item.getSceneType() == SceneType.SceneTypeRegular) {
                int action = event.getAction();
                if(action == MotionEvent.ACTION_MOVE) {
                    ((Casa) requireActivity()).ui.getOcchioPage().dispatchTouch(item, event);
                    return true;
                } else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                    ((Casa) requireActivity()).ui.closeOcchio();
                    return true;
                }
            }
        }
        return true;
    }

    /*
    * Asks for confirmation before removing the scene
    * */
    @Override
    public final void handleItem(Scene item) {
        // The alert is tagged "sceneRemoveAlert", and its confirming action is a
        // DialogActionListener bound to the scene being removed.
        UiUtils.showAlert(
                (Casa) requireActivity(), "sceneRemoveAlert" , -1,
                2131822168, 2131820677,
                new DialogActionListener(9, item), 2131820638, null
        );
    }

    @Override
    public final void onDataReset() {
        // The shared alert flag is reset before the message is shown. The message text is
        // formatted with the number 255.
        UiUtils.alertShowing = false;
        UiUtils.showMessage(
                (Casa) requireActivity() ,"SceneNumberMax",null,
                UiUtils.formatString((Casa) requireActivity(), 2131822143, 255),
                2131820677, null, -1, null
        );
    }
}
