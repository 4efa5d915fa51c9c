package veldenia.ambi.pages;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;

import veldenia.ambi.util.UiUtils;

import java.util.Objects;

/**
 * This class defines an Editor action listener for an EditPage.
 * 
 */
public final class EditorDoneListener implements TextView.OnEditorActionListener
{
	public final EditPage page;

	public EditorDoneListener(EditPage owner)
	{
		page = owner;
	}

	@Override
	public final boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event)
	{
		// Only the IME "done" action submits.
		if (actionId == EditorInfo.IME_ACTION_DONE)
		{
			// The submit happens only when the edited text matches the page's own edit field.
			if (Objects.equals(v.getEditableText(), ((TextInputEditText)page.binding.editText).getText()))
			{
				String result = UiUtils.textOf((TextInputEditText)page.binding.editText);
				// Done commits the name to the edited cell, if there is one.
				if (page.getRootCell() != null)
					page.getRootCell().setName(result);
			}
		}
		// Returning false leaves the action unconsumed, so the framework's default handling for it
		// still runs.
		return false;
	}
}
