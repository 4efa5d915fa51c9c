/*
 * Renders a TextHelpItem row with two TextViews. createView finds them and stores them in binding,
 * and bind fills one view with the item's plain text and an optional minimum width, and the other
 * with the resource string parsed as HTML.
 */
package veldenia.ambi.ui.help.renderer;

import androidx.core.text.HtmlCompat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.check.ViewFinder;

import veldenia.ambi.R;
import veldenia.ambi.core.view.recyclerView.renderer.Renderer;
import veldenia.ambi.ui.help.items.TextHelpItem;

import com.google.android.gms.internal.measurement.P1_2;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public class TextHelpRender extends Renderer<TextHelpItem>
{

    public P1_2 binding;

    @Override
    public final void bind(ViewHolder holder, Object item)
    {
        final TextHelpItem textHelpItem = (TextHelpItem)item;
        final int minWidth = textHelpItem.minWidth;

        ((TextView) binding.r).setText(textHelpItem.text);
        // -1 means no minimum width, and the width set by an earlier bind then stays.
        if (minWidth != -1)
        {
            ((TextView) binding.r).setMinWidth(minWidth);
        }
        // The context is taken from the holder's item view and used to read the string resource,
        // which is then parsed as HTML in legacy mode, flags 0.
        final View v = holder.itemView;
        final Context ctx = v.getContext();

        ((TextView) binding.q).setText(HtmlCompat.fromHtml(ctx.getString(textHelpItem.textResId), 0));
    }

    @NonNull
    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent)
    {
        View v = inflater.inflate(R.layout.list_item_text_help, parent, false);
        int id;
        // id is reassigned before each lookup, so a failed lookup throws with the name of the
        // missing view.
        id = R.id.text;
        TextView text = (TextView) ViewFinder.findView(v, id);
        if (text != null) {
            id = R.id.textIcon;
            TextView textIcon = (TextView) ViewFinder.findView(v, id);
            if (textIcon != null) {
                ConstraintLayout root = (ConstraintLayout) v;
                binding = new P1_2(root, text, textIcon, 9);
                return root;
            }
        }
        String name = v.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
