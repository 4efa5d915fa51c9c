package app.recyclerview;

import android.view.ViewGroup;

import androidx.fragment.app.b0_2;

import app.device.DeviceNameSource;
import app.heartbeat.DeviceItemHelper;
import app.list.DaylightMode;
import app.list.DifferExecutors;
import app.list.ListDiffer;
import app.list.ShowMessageRunnable;
import app.list.UpdateCallback;
import app.list.ViewHolder;
import app.renderer.RendererViewHolder;
import veldenia.ambi.core.view.recyclerView.renderer.Renderer;
import veldenia.ambi.pages.AddressFormat;
import veldenia.ambi.pages.MultiHolder;
import veldenia.ambi.pages.StringLabels;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * View types come from the item class and map to renderer classes. The contents are owned by the
 * ListDiffer.
 */
public final class RendererAdapter extends ShowMessageRunnable {
  public final ListDiffer differ;
  public final MultiHolder renderers;

  public RendererAdapter(MultiHolder renderers) {
    DeviceItemHelper itemHelper = new DeviceItemHelper(5);
    DaylightMode listener = new DaylightMode(this);
    Object sharedState = ListDiffer.sharedState;
    StringLabels updateCallback = new StringLabels(28, this);
    // The pool is created lazily under the lock, so every adapter shares one 2-thread executor.
    synchronized(DifferExecutors.lock) {
      if (DifferExecutors.executor == null) {
        DifferExecutors.executor = Executors.newFixedThreadPool(2);
      }
    }

    ExecutorService executor = DifferExecutors.executor;
    DeviceNameSource config = new DeviceNameSource(executor, itemHelper);
    this.differ = new ListDiffer(updateCallback, config);
    this.differ.listeners.add(listener);
    this.renderers = renderers;
    // With stable ids, items shown together must have distinct hashCode values, because getItemId
    // uses them.
    this.useStableIds();
  }

  @Override
  public final int getItemCount() {
    return this.differ.readOnlyList.size();
  }

  @Override
  public final long getItemId(int position) {
    return (long)this.differ.readOnlyList.get(position).hashCode();
  }

  @Override
  public final int getItemViewType(int position) {
    Class itemClass = this.differ.readOnlyList.get(position).getClass();
    // The view type is the index that indexOfViewType returns for the item's class.
    return this.renderers.indexOfViewType(itemClass);
  }

  @Override
  @SuppressWarnings("unchecked")
  public final void onBindViewHolder(ViewHolder holder, int position) {
    RendererViewHolder rendererHolder = (RendererViewHolder)holder;
    Object item = this.differ.readOnlyList.get(position);
    rendererHolder.renderer.bind(rendererHolder, item);
  }

  @Override
  @SuppressWarnings("unchecked")
  public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    MultiHolder renderers = this.renderers;
    // viewType is an index into rendererClasses in insertion order. A negative or out-of-range
    // value throws IndexOutOfBoundsException.
    if (viewType >= 0) {
      LinkedHashMap rendererClasses = (LinkedHashMap)renderers.secondary;
      if (viewType < rendererClasses.size()) {
        Optional key = rendererClasses.keySet().stream().skip((long)viewType).findFirst();
        if (key.isPresent()) {
          Class rendererClass = (Class)rendererClasses.get(key.get());
          LinkedHashMap constructors = (LinkedHashMap)renderers.primary;
          Constructor constructor;
          // Constructors are cached per renderer class, so reflection runs once per class. Each
          // renderer needs a public no-argument constructor.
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
            // Each view holder gets its own renderer instance. Reflection failures are rethrown as
            // RuntimeException.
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

    throw new IndexOutOfBoundsException(AddressFormat.concat("Unable to find renderer for view type ", viewType));
  }

  @Override
  @SuppressWarnings("unchecked")
  public final void onViewRecycled(ViewHolder holder) {
    RendererViewHolder rendererHolder = (RendererViewHolder)holder;
    // Lets the renderer release what it holds before the holder is reused.
    rendererHolder.renderer.recycle();
  }

  public final void submitList(List newList) {
    ListDiffer differ = this.differ;
    // Incremented on every call, even when the list is unchanged. The background task gets the
    // value current at submission.
    int generation = ++differ.generation;
    List oldList = differ.list;
    // Resubmitting the same instance does nothing, so in-place changes to it are not picked up.
    if (newList != oldList) {
      UpdateCallback callback = differ.updateCallback;
      // null clears the list and reports every old item as removed from position 0.
      if (newList == null) {
        int oldSize = oldList.size();
        differ.list = null;
        differ.readOnlyList = Collections.emptyList();
        callback.notifyRemoved(0, oldSize);
        differ.notifyListChanged((Runnable)null);
      } else if (oldList == null) {
        differ.list = newList;
        // A read-only view over newList, not a copy, so later changes to newList show through.
        differ.readOnlyList = Collections.unmodifiableList(newList);
        callback.notifyInserted(0, newList.size());
        differ.notifyListChanged((Runnable)null);
      } else {
        // Both lists present: compute the difference in the background.
        ((Executor)differ.config.executor).execute(new b0_2(differ, oldList, newList, generation));
      }

    }
  }
}
