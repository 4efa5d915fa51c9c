/*
 * Inflates a VirtualNodeView row and copies a VirtualNodeItem's fields onto it. createView must
 * run before bind, because bind reaches the view only through the binding field that createView
 * assigns, and it never reads the holder argument. bind also attaches or clears the click
 * listener, depending on whether the item carries a clickAction.
 */
package veldenia.ambi.ui.main.controller.ui;



import app.ui.listeners2.ItemClickListener;
import app.recyclerview.ViewBinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import veldenia.ambi.core.view.VirtualNodeView;
import veldenia.ambi.core.view.recyclerView.renderer.Renderer;
import veldenia.ambi.pages.PayloadHolder;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public class VirtualNodeRenderer extends Renderer<VirtualNodeItem> {

  /**
   * Null until the first createView and replaced on every later call, so bind always writes to the
   * most recently inflated view.
   */
  public PayloadHolder binding;


  @Override
  public final View createView(LayoutInflater inflater, ViewGroup parent) {
    // attachToRoot is false, so the parent is used only for layout params. The root must be a
    // VirtualNodeView, or the cast below throws ClassCastException.
    View view = inflater.inflate(2131493144, parent, false);
    if (view == null) {
      throw new NullPointerException("rootView");
    }

    VirtualNodeView node = (VirtualNodeView) view;
    binding = new PayloadHolder(node, 10, node);
    return node;
  }


  @Override
  public final void bind(ViewHolder holder, Object o) {
    // Throws ClassCastException if this renderer is handed anything other than a VirtualNodeItem.
    VirtualNodeItem item = (VirtualNodeItem) o;
    ((VirtualNodeView) binding.payload).setIcon(item.icon);
    ((VirtualNodeView) binding.payload).setTitleText(item.title);
    ((VirtualNodeView) binding.payload).setTitleColor(item.titleColor);
    ((VirtualNodeView) binding.payload).setDetailText(item.detail);
    ((VirtualNodeView) binding.payload).setDetailColor(item.detailColor);
    ((VirtualNodeView) binding.payload).setIconImage(item.statusIcon, item.statusTint, item.active);

    ViewBinder click = item.clickAction;
    // Setting a non-null listener also makes the view clickable, so this branch needs nothing
    // more.
    if (click != null) {
      ((VirtualNodeView) binding.payload).setOnClickListener(new ItemClickListener(click, 18, item));
    } else {
      // Rows are reused, so a listener left by a previous item has to be removed here.
      VirtualNodeView node = (VirtualNodeView) binding.payload;
      node.setOnClickListener(null);
      // Needed because passing null to setOnClickListener leaves the view clickable.
      node.setClickable(false);
    }

    // The accessory icon is only shown for clickable nodes.
    VirtualNodeView node = (VirtualNodeView) binding.payload;
    ((ImageView) node.binding.check).setVisibility(click != null ? View.VISIBLE : View.INVISIBLE);
  }
}
