/*
 * Feeds a RecyclerView from a list held by an AsyncListDiffer, whose diffs run on a pool shared by
 * all instances while the resulting updates reach this adapter through AdapterListUpdateCallback.
 * Each item's view type is the index that renderers.indexOfViewType gives for the item's class.
 * onCreateViewHolder reads that index back as a position in the insertion order of
 * renderers.secondary, and builds a new renderer by reflection from that entry's class. Binding
 * and recycling are handed to the renderer held by each RendererViewHolder.
 */
package app.recyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.AdapterListUpdateCallback;
import androidx.recyclerview.widget.AsyncDifferConfig;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import app.renderer.RendererViewHolder;
import veldenia.ambi.core.view.recyclerView.renderer.Renderer;
import veldenia.ambi.pages.AddressFormat;
import veldenia.ambi.pages.MultiHolder;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class RendererAdapter extends RecyclerView.Adapter<ViewHolder> {
  public static final Object executorLock = new Object();
  /**
   * Created by the first adapter constructed and reused by every later one; it has two threads for
   * background diffing.
   */
  public static ExecutorService executor;

  public final AsyncListDiffer differ;
  public final MultiHolder renderers;

  public RendererAdapter(MultiHolder renderers) {
    ItemDiffCallback itemHelper = new ItemDiffCallback();
    AdapterListUpdateCallback updateCallback = new AdapterListUpdateCallback(this);
    // The lock keeps adapters constructed at the same time from each creating a pool.
    synchronized(executorLock) {
      if (executor == null) {
        executor = Executors.newFixedThreadPool(2);
      }
    }

    AsyncDifferConfig config = new AsyncDifferConfig.Builder(itemHelper).setBackgroundThreadExecutor(executor).build();
    this.differ = new AsyncListDiffer(updateCallback, config);
    this.renderers = renderers;
    // Item ids are item hash codes, so items with equal hashCode share an id. It has to be set
    // here, before any observer registers, or RecyclerView throws.
    this.setHasStableIds(true);
  }

  @Override
  public final int getItemCount() {
    // The count follows the differ's current list, which changes only once a submitted diff has
    // been dispatched.
    return this.differ.getCurrentList().size();
  }

  @Override
  public final long getItemId(int position) {
    return (long)this.differ.getCurrentList().get(position).hashCode();
  }

  @Override
  public final int getItemViewType(int position) {
    Class itemClass = this.differ.getCurrentList().get(position).getClass();
    return this.renderers.indexOfViewType(itemClass);
  }

  @Override
  @SuppressWarnings("unchecked")
  public final void onBindViewHolder(ViewHolder holder, int position) {
    RendererViewHolder rendererHolder = (RendererViewHolder)holder;
    Object item = this.differ.getCurrentList().get(position);
    rendererHolder.renderer.bind(rendererHolder, item);
  }

  @Override
  @SuppressWarnings("unchecked")
  public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    MultiHolder renderers = this.renderers;
    if (viewType >= 0) {
      LinkedHashMap rendererClasses = (LinkedHashMap)renderers.secondary;
      if (viewType < rendererClasses.size()) {
        // skip walks keys in insertion order. For example, view type 2 selects the third key
        // added, and its value is the renderer class.
        Optional key = rendererClasses.keySet().stream().skip((long)viewType).findFirst();
        if (key.isPresent()) {
          Class rendererClass = (Class)rendererClasses.get(key.get());
          LinkedHashMap constructors = (LinkedHashMap)renderers.primary;
          Constructor constructor;
          // Each renderer class has its constructor looked up once and cached in
          // renderers.primary. getConstructor finds only a public no-argument constructor.
          if (constructors.containsKey(rendererClass)) {
            constructor = (Constructor)constructors.get(rendererClass);
          } else {
            String className = rendererClass.getName();

            try {
              constructor = rendererClass.getConstructor();
            } catch (NoSuchMethodException e) {
              throw new RuntimeException("Unable to find renderer constructor for " + className, e);
            }

            constructors.put(rendererClass, constructor);
          }

          Renderer renderer;
          try {
            // A fresh renderer is made for each view holder, and reflection failures are rethrown
            // unchecked.
            renderer = (Renderer)constructor.newInstance();
          } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException("Unable to invoke " + constructor, e);
          } catch (InvocationTargetException e) {
            throw new RuntimeException("Unable to create renderer instance.", e);
          }

          return new RendererViewHolder(parent, renderer);
        }

        throw new NoSuchElementException(AddressFormat.concat("Unable to find renderer for view type ", viewType));
      }
    }

    // A negative view type, or one at or beyond the number of renderer classes, ends here.
    throw new IndexOutOfBoundsException(AddressFormat.concat("Unable to find renderer for view type ", viewType));
  }

  @Override
  @SuppressWarnings("unchecked")
  public final void onViewRecycled(ViewHolder holder) {
    RendererViewHolder rendererHolder = (RendererViewHolder)holder;
    // Lets the renderer release what it bound once the holder leaves the screen.
    rendererHolder.renderer.recycle();
  }

  public final void submitList(List newList) {
    // Resubmitting the same instance does nothing, so in-place changes to it are not picked up.
    // null clears the list; otherwise the difference to the old list is computed in the background.
    this.differ.submitList(newList);
  }
}
