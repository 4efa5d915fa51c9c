/*
 * Base fragment for a photo gallery tied to one Network2 scene. While the page is resumed it
 * listens to the activity's domain. Adds, updates, removals and network state changes for its own
 * scene make it post a GalleryLoader on the UI thread, and events for other networks are dropped.
 * The view is a CoordinatorLayout holding a RecyclerView. onPrepareStart fills it with a renderer
 * adapter and, when a subclass supplies a snap callback, a snap helper. Subclasses change
 * behaviour through the hooks that return false or null here. attachImage and showPhotoFragment
 * add a new photo to the scene and open a photo page with a shared-element transition.
 */
package veldenia.ambi.pages;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.contract.ActivityResultContract;


import model.Network2;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.bluetooth.gatt.DoneCallback;
import veldenia.ambi.core.view.PhotoView;
import veldenia.ambi.core.view.recyclerView.ImageGridLayoutManager;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.main.gallery.renderer.EmptyGalleryRenderer;
import veldenia.ambi.ui.main.gallery.renderer.PhotoRenderer;
import veldenia.ambi.util.UiUtils;
import androidx.core.view.ViewGroupCompat;
import gestures.GallerySnapCallback;
import gestures.GallerySnapHelper;
import app.model.Controllable;
import app.model.KeyRole;
import app.model.Photo;
import app.model.RoomPhoto;
import app.model.Unit;
import filters.NodeFilter;
import app.recyclerview.RendererAdapter;
import swipe.TaggedWrapper;
import transitions.TransitionOptions;
import app.check.ViewFinder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public abstract class PhotoGalleryPage extends BaseScreenFragment
{
	public static final AtomicInteger counter = new AtomicInteger(0);
	/**
	 * Set in createChildView; its primary view is the root CoordinatorLayout and its secondary
	 * view is the RecyclerView.
	 */
	public MultiHolder binding;
	public RendererAdapter adapter;
	/**
	 * Exists only when createSnapCallback returned non-null; onStop detaches it from the list.
	 */
	public GallerySnapHelper pagerSnapHelper;
	public File photoFile;
	/**
	 * The network whose photos are shown. Events carrying any other network are ignored, and
	 * attachImage needs it to be non-null.
	 */
	public Network2 scene;
	/**
	 * Both launchers are registered in onCreate, which the activity result API requires to happen
	 * before the fragment starts.
	 */
	public androidx.activity.result.ActivityResultLauncher captureLauncher;
	public androidx.activity.result.ActivityResultLauncher pickLauncher;

	public final void notifyUpdate()
	{
		// The reload is posted to the UI thread only while isVisible() holds, so observer callbacks can
		// call this from any thread.
		if (this.isVisible())
		{
			((Casa) this.requireActivity()).runOnUiThread(new GalleryLoader(this, 0));
		}
	}

	/**
	 * The hooks below return false or null here; subclasses override them to change selection,
	 * snapping and editing.
	 */
	public boolean shouldSkipUnit(Unit unit)
	{
		return false;
	}

	public boolean isUnitSelectable(Unit unit)
	{
		return false;
	}

	/**
	 * Returning null means onPrepareStart attaches no snap helper.
	 */
	public GallerySnapCallback createSnapCallback()
	{
		return null;
	}

	/**
	 * The role is asked for only when there is a scene with a session. Otherwise the callback is
	 * answered with false at once.
	 */
	public final void checkRole(DoneCallback callback)
	{
		Network2 currentScene = this.scene;
		if (currentScene != null && currentScene.session != null)
		{
			currentScene.requireRole(KeyRole.RoleManager, callback);
		} else
		{
			callback.onDone(false);
		}
	}

	/**
	 * Unlike notifyUpdate, this reload does not depend on visibility, and it dismisses the
	 * keyboard first.
	 */
	public final void refreshGallery()
	{
		UiUtils.dismissInput(this.getView(), (Casa) this.requireActivity(), this.parentScreen);
		((Casa) requireActivity()).runOnUiThread(new GalleryLoader(this, 1));
	}

	public boolean isReadOnly()
	{
		return false;
	}

	/**
	 * Returns true only on an editable page where at least one unit of the controllable passes
	 * NodeFilter 8. For example, a read-only page returns false and takes no action.
	 */
	public final boolean handleDragTouch(MotionEvent event, Controllable controllable)
	{
		boolean matches;

		List nodes;
		if (!this.isReadOnly() && (nodes = controllable.getUnits()) != null && !nodes.isEmpty())
		{
			matches = nodes.stream().anyMatch(new NodeFilter(8));
		} else
		{
			matches = false;
		}

		if (matches)
		{
			// Action 2 is MotionEvent.ACTION_MOVE, so moves drive the drag on the occhio page, and
			// any other action, such as up or cancel, closes it.
			if (event.getAction() == 2)
			{
				Casa activity = (Casa) this.requireActivity();
				activity.ui.getOcchioPage().onTouchDrag(event, controllable);
			} else
			{
				((Casa) requireActivity()).ui.closeOcchio();
			}
		}

		return matches;
	}

	/**
	 * Empty by default; onPhotoAdded calls it with a null view.
	 */
	public void onPhotoItemClick(View placeInfo, Photo photo)
	{
	}

	/**
	 * A null photo skips the scene check and still reaches onPhotoItemClick as null.
	 */
	@Override
	public final void onPhotoAdded(Photo photo)
	{
		// Photos of other scenes are ignored
		if (photo != null)
		{
			Network2 currentScene = this.scene;
			if (photo.network != currentScene)
			{
				return;
			}
		}
		this.onPhotoItemClick(null, photo);
	}

	@Override
	public final void onPhotoUpdated(Photo photo)
	{
		// Null photos and photos of other networks cause no reload.
		if (photo != null)
		{
			Network2 currentScene = this.scene;
			if (photo.network == currentScene)
			{
				this.notifyUpdate();
			}
		}
	}

	@Override
	public final void onPhotoRemoved(Photo photo)
	{
		// A removed photo of this page's network leaves the list, as an updated one is redrawn.
		this.onPhotoUpdated(photo);
	}

	@Override
	public final void onNetworkStateChanged(Network2 scene)
	{
		// Without a scene, no network change causes a reload.
		Network2 currentScene = this.scene;
		if (currentScene != null)
		{
			if (scene == currentScene)
			{
				this.notifyUpdate();
			}
		}
	}

	@Override
	public final void onPause()
	{
		super.onPause();
		((Casa) this.requireActivity()).domain.removeListener(this);
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		((Casa) this.requireActivity()).domain.addListener(this);
	}

	@Override
	public final void onCreate(Bundle savedInstance)
	{
		super.onCreate((Bundle) null);
		ActivityResultContract contract = new ActivityResultContracts.StartActivityForResult();
		// Both results go to GalleryResultCallback; kind 1 marks a capture result and kind 2 a
		// picked-media result.
		this.captureLauncher = this.registerForActivityResult(contract, new GalleryResultCallback(this, 1));
		ActivityResultContract pickContract = new ActivityResultContracts.PickVisualMedia();
		this.pickLauncher = this.registerForActivityResult(pickContract, new GalleryResultCallback(this, 2));
	}

	@Override
	public final void onStart()
	{
		super.onStart();
		this.notifyUpdate();
	}

	@Override
	public final void onStop()
	{
		super.onStop();
		GallerySnapHelper snapHelper = this.pagerSnapHelper;
		if (snapHelper != null)
		{
			snapHelper.attachToRecyclerView(null);
		}
	}

	/**
	 * Throws NullPointerException naming the resource when the layout has no RecyclerView;
	 * superIndex holds the id used in that message.
	 */
	@Override
	public final View createChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance)
	{
		View view = inflater.inflate(2131492965, container, false);
		int superIndex = 2131296488;
		RecyclerView recyclerView = (RecyclerView) ViewFinder.findView(view, 2131296488);
		if (recyclerView != null)
		{
			CoordinatorLayout layout;
			this.binding = new MultiHolder(layout = (CoordinatorLayout) view, 8, recyclerView);
			// Marks the root as a transition group, so fragment transitions move it as one unit.
			ViewGroupCompat.setTransitionGroup(layout, true);
			return (CoordinatorLayout) binding.primary;
		}

		String resourceName = view.getResources().getResourceName(superIndex);
		throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
	}

	/**
	 * The enter transition is postponed until the parent's next pre-draw, when PreDrawListener
	 * kind 0 removes itself and starts it.
	 */
	@Override
	public void onViewCreated(View view, Bundle bundle)
	{
		this.postponeEnterTransition();
		ViewGroup parent = (ViewGroup) view.getParent();
		parent.getViewTreeObserver().addOnPreDrawListener(new PreDrawListener(this, parent, 0));
	}

	@Override
	public final void onPrepareStart()
	{
		// Before a view exists there is no list to set up.
		if (this.getView() == null)
		{
			return;
		}

		TaggedWrapper wrapper = new TaggedWrapper(9);
		Collection rendererClasses = Arrays.asList(new Class[]{PhotoRenderer.class, EmptyGalleryRenderer.class});
		// The extra renderer list is empty, so only the two gallery renderers are registered.
		Collection extraClasses = new ArrayList(Collections.emptyList());
		Iterator iterator = ((List) Stream.concat(rendererClasses.stream(), extraClasses.stream()).collect(Collectors.toList())).iterator();

		while (iterator.hasNext())
		{
			wrapper.registerRenderer((Class) iterator.next());
		}

		MultiHolder registry = wrapper.createRendererRegistry();
		GallerySnapCallback snapCallback = this.createSnapCallback();
		this.adapter = new RendererAdapter(registry);
		RecyclerView recyclerView = (RecyclerView) binding.secondary;
		ImageGridLayoutManager layoutManager = new ImageGridLayoutManager(this.requireContext());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView = (RecyclerView) binding.secondary;
		recyclerView.setAdapter(this.adapter);
		recyclerView = (RecyclerView) binding.secondary;
		// With no item animator, list changes show up straight away with no animation.
		recyclerView.setItemAnimator(null);
		if (snapCallback != null)
		{
			this.pagerSnapHelper = new GallerySnapHelper(snapCallback);
			recyclerView = (RecyclerView) this.binding.secondary;
			this.pagerSnapHelper.attachToRecyclerView(recyclerView);
		}
	}

	/**
	 * Adds the bitmap to the scene as a room photo and creates a Photo at scale 0.3 that refers to
	 * it. Each field that actually changes notifies the network.
	 */
	public final void attachImage(Bitmap bitmap)
	{
		RoomPhoto roomPhoto = this.scene.createRoomPhoto();
		roomPhoto.setPhoto(bitmap);
		this.scene.addRoomPhoto(roomPhoto, true);
		Network2 ref;
		Photo photo = new Photo(ref = this.scene);
		float itemScale = 0.3F;
		if (itemScale != (photo.scale))
		{
			photo.scale = (itemScale);
			ref.notifyChanged();
		}
		if (roomPhoto != photo.key)
		{
			photo.key = (roomPhoto);
			roomPhoto.place = (ref);
			ref.notifyChanged();
		}
		Network2 owner = this.scene;
		boolean hasItem;
		synchronized (owner.photos)
		{
			hasItem = (owner.photos.contains(photo));
		}
		// For example, a scene that holds 3 photos gives the new one index 3 and appends it as the
		// fourth, then sends event 4 to listeners. A photo the list already contains is not added
		// again.
		if (!hasItem)
		{
			int size;
			synchronized (owner.photos)
			{
				size = owner.photos.size();
			}
			photo.setIndex(size, true);
			synchronized (owner.photos)
			{
				owner.photos.add(photo);
			}
			owner.dispatchToListeners(4, photo);
			owner.notifyChanged();
		}
	}

	/**
	 * Replaces the contents of the container with photoPage. The tag is used both as the fragment
	 * tag and as the back stack name, so back returns to this gallery.
	 */
	public final void showPhotoFragment(View placeholder, PhotoPageBase photoPage, String tag)
	{
		FragmentManager fragmentManager = ((Casa) requireActivity()).getSupportFragmentManager();

		FragmentTransaction transaction = UiUtils.beginTransaction(fragmentManager);
		transaction.setReorderingAllowed(true);

		int containerId = 2131297036;
		String fragmentTag = tag;
		transaction.replace(containerId, photoPage, fragmentTag);

		String backStackName = tag;
		transaction.addToBackStack(backStackName);

		// When there is a placeholder, its grandparent must be a PhotoView. That view becomes the
		// shared element under its own transition name.
		if (placeholder != null)
		{
			ViewParent parent = placeholder.getParent();
			PhotoView photoView = (PhotoView) parent.getParent();

			TransitionOptions options = new TransitionOptions();
			photoPage.setSharedElementEnterTransition(options);

			transaction.addSharedElement(photoView, ViewCompat.getTransitionName(photoView));
		}

		boolean reorderingAllowed = false;
		transaction.commit();
	}
}
