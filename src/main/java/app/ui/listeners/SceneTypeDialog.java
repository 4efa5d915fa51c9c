package app.ui.listeners;



import model.Network2;
import app.model.SiteGroup;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.actions.MappingFunction;
import app.actions.TaggedDispatcher;
import app.model.SceneType;
import app.recyclerview.RendererAdapter;
import swipe.TaggedWrapper;
import app.ui.dialog.ShapedDialogBuilder;

import veldenia.ambi.model.Domain;
import veldenia.ambi.pages.MultiHolder;
import veldenia.ambi.ui.base.items.SimpleItem;
import veldenia.ambi.ui.base.items.TextInputItem;
import veldenia.ambi.ui.base.renderer.SimpleRenderer;
import veldenia.ambi.ui.base.renderer.TextInputRenderer;
import veldenia.ambi.util.UiUtils;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class SceneTypeDialog extends DialogFragment {
    // dialog lets the user choose a scene type and enter a name

    public Domain domain;
    public SiteGroup site;
    public Network2 network;
    public TaggedDispatcher itemListener;
    // name entered in the dialog
    public String name;

    /**
     * Builds the dialog content: a name input row, then one row per scene type, plus a cancel
     * button.
     */
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // pair scene types with human readable labels
        CharSequence[] labels = getResources().getTextArray(2130903043);
        // labels needs at least three entries. Indexes 0 to 2 pair with Regular, Animation and
        // Conditional, and the linked map keeps that row order.
        Map<SceneType, CharSequence> typeToLabel = (Map) Stream.of(
                new AbstractMap.SimpleImmutableEntry<>(SceneType.SceneTypeRegular, labels[0]),
                new AbstractMap.SimpleImmutableEntry<>(SceneType.SceneTypeAnimation, labels[1]),
                new AbstractMap.SimpleImmutableEntry<>(SceneType.SceneTypeConditional, labels[2])
        ).collect(Collectors.toMap(new MappingFunction(7), new MappingFunction(8), new KeepLastMerger(), new LinkedMapSupplier()));

        // inflate the list layout
        // The fragment's own inflater would ask for this dialog again, so the context's is used.
        LayoutInflater layoutInflater = LayoutInflater.from(requireContext());
        // The layout root must be a RecyclerView, or the cast below fails.
        View rootView = layoutInflater.inflate(2131492983, null, false);
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        RecyclerView recyclerView = (RecyclerView) rootView;

        // register the supported renderers
        TaggedWrapper registryBuilder = new TaggedWrapper(9);

        // Every item type added below needs its renderer registered here.
        for (Class designClass : Arrays.asList(
                SimpleRenderer.class,
                TextInputRenderer.class)) {

            registryBuilder.registerRenderer(designClass);

        }

        MultiHolder registry = registryBuilder.createRendererRegistry();
        RendererAdapter rendererAdapter =
                new RendererAdapter(registry);
        ArrayList items = new ArrayList<>();


        // adds the name input, label without a trailing colon
        String name = UiUtils.loadString(requireContext(), 2131822167);
        // Drops one trailing colon, so "Name:" becomes "Name". The empty check avoids charAt(-1).
        if (!name.isEmpty() && name.charAt(name.length() - 1) == ':') {
            name = name.substring(0, name.length() - 1);
        }
        // Entered names are capped at 18 characters.
        InputFilter[] inputFilters = {new InputFilter.LengthFilter(18)};
        items.add(new TextInputItem(name, inputFilters, new ItemTextListener(this)));

        // each scene type gets a simple row with its label and color
        for (Map.Entry<SceneType, CharSequence> currentEntry : typeToLabel.entrySet()) {
            // Each row's dispatcher carries its scene type, so a click identifies which type was
            // chosen.
            items.add(new SimpleItem(
                    currentEntry.getValue(),
                    requireContext().getResources().getColor(2131099779, null),
                    new TaggedDispatcher(this, 8, currentEntry.getKey())
            ));
        }
        // sends the generated items to the adapter

        rendererAdapter.submitList(items);
        recyclerView.setAdapter(rendererAdapter);

        Context context = requireContext();
        // The builder wraps this context in the dialog theme.
        ShapedDialogBuilder dialogBuilder = new ShapedDialogBuilder(context);
        // uses the list as the dialog content
        dialogBuilder.setView(recyclerView);
        // adds cancel button to dialog
        dialogBuilder.setCancelButton(
                new DialogClickHandler(0, this));
        // generates and returns the dialog
        return dialogBuilder.create();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Outside taps leave the dialog open, so only the cancel button dismisses it through this
        // path.
        requireDialog().setCanceledOnTouchOutside(false);
        // let the dialog take focus so the keyboard can be used
        requireDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }
}
