/*
 * Builds and fills list rows for NetworkHistoryItem. createView inflates the generic item layout,
 * checks that four required child views exist and stores them in binding. bind then writes the
 * item's title, subtitle, backup detail and click handler through that binding. bind depends on a
 * binding set by an earlier createView call.
 */
package veldenia.ambi.ui.main.network.renderer;


import app.ui.listeners2.ItemClickListener;
import app.messaging.GenericItemBinding;

import history.HistoryType;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import veldenia.ambi.R;
import veldenia.ambi.core.view.recyclerView.renderer.Renderer;
import veldenia.ambi.ui.main.network.items.NetworkHistoryItem;

import app.check.ViewFinder;


import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public class NetworkHistoryRenderer extends Renderer<NetworkHistoryItem> {
    /**
     * Null until the first createView call, and replaced on each later one.
     */
    public GenericItemBinding binding;

    @Override
    public final void bind(ViewHolder viewHolder, Object object) {
        NetworkHistoryItem item = (NetworkHistoryItem) object;
        // The title is written when it is non-empty and cleared otherwise. TextUtils.isEmpty treats null as empty.
        if (!TextUtils.isEmpty(item.title)) {
            ((TextView) binding.titleView).setText(item.title);
        } else {
            ((TextView) binding.titleView).setText("");
        }

        // An empty subtitle only hides the view. Text left from a recycled row stays in it but is
        // not shown.
        if (!TextUtils.isEmpty(item.subtitle)) {
            ((TextView) binding.subtitleView).setText(item.subtitle);
            ((TextView) binding.subtitleView).setVisibility(View.VISIBLE);
        } else {
            ((TextView) binding.subtitleView).setVisibility(View.GONE);
        }

        // Detail text appears only for BACKUP entries whose backupName is non-empty. Any other
        // type, or an empty name, hides the view.
        if (item.type == HistoryType.BACKUP && !TextUtils.isEmpty(item.backupName)) {
            ((TextView) binding.detailView).setText(item.backupName);
            ((TextView) binding.detailView).setVisibility(View.VISIBLE);
        } else {
            ((TextView) binding.detailView).setVisibility(View.GONE);
        }

        if (item.action != null) {
            viewHolder.itemView.setOnClickListener(new ItemClickListener(item.action, 4, item));
        } else {
            // Clearing the listener keeps a recycled row from firing the previous item's action.
            viewHolder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_generic, parent, false);
        // id always holds the ID currently being looked up, so on failure the exception names the
        // first view that is missing.
        int id = R.id.deviceGroupDescription;

        TextView deviceGroupDescription = (TextView) ViewFinder.find(view, id);
        if (deviceGroupDescription != null) {
            id = R.id.deviceGroupImage;

            AppCompatImageView deviceGroupImage = (AppCompatImageView) ViewFinder.find(view, id);
            if (deviceGroupImage != null) {
                id = R.id.deviceGroupTitle;

                TextView deviceGroupTitle = (TextView) ViewFinder.find(view, id);
                if (deviceGroupTitle != null) {
                    id = R.id.experimental;

                    TextView experimental = (TextView) ViewFinder.find(view, id);
                    if (experimental != null) {
                        // The cast assumes the layout root is a ConstraintLayout. Any other root
                        // type throws ClassCastException here.
                        ConstraintLayout cl = (ConstraintLayout) view;
                        binding = new GenericItemBinding(cl, deviceGroupDescription, deviceGroupTitle, experimental, 12);
                        return cl;
                    }
                }
            }
        }

        // Example: if deviceGroupTitle is absent, id was last set to R.id.deviceGroupTitle, and
        // its full resource name is appended to the message.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
