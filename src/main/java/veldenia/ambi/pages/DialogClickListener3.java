/*
 * Handles the confirm button of one of two dialogs, chosen by kind: kind 0 saves edited control
 * labels, and any other kind opens a network page's update dialog. The untyped fields are cast
 * differently for each kind, so the constructor arguments must match the kind.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import com.google.android.material.textfield.TextInputEditText;

import app.device.Device;

import java.util.List;

import app.model.FixtureControl;
import app.model.Unit;

public final class DialogClickListener3 implements android.content.DialogInterface.OnClickListener {

    public final Object owner;
    public final KeyEvent.Callback source;
    public final View view;
    public final Object data;
    public final Object target;
    public final int kind;

    public DialogClickListener3(Object owner, KeyEvent.Callback source, View view, Object data, Object target, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.source = source;
        this.view = view;
        this.data = data;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch(kind) {
        case 0: {
        	FixtureControlView controlView = (FixtureControlView)owner;
        	String label = UiUtils.textOf((TextInputEditText) source);
        	FixtureControl control = controlView.control;
			// these data types carry a second label
			boolean isDual = control.getDataType() == 19 || control.getDataType() == 18;
			String label2 = isDual ? UiUtils.textOf((TextInputEditText)view) : null;
			// A single fixture takes the labels directly; otherwise each unit in data gets them.
			// The first label goes to slot 0, the second to slot 256.
			if (controlView.fixture != null) {
        		controlView.fixture.setLabel(label, control, 0);
				if (isDual)
	        		controlView.fixture.setLabel(label2, control, 256);
        	} else {
        		for (Unit f : (List<Unit>)data) {
            		f.setLabel(label, control, 0);
            		if (isDual)
                		f.setLabel(label2, control, 256);
        		}
        	}
        	((TextView)target).setText(label);
        	// The edited field shows the first label, and labelView, when present, shows the
        	// second.
        	if (isDual && controlView.labelView != null)
            	controlView.labelView.setText(label2);
        	break;
        }
        default: {
        	NetworkPage networkPage = (NetworkPage)owner;
        	Network2 network = (Network2)target;
        	// For this kind, source is the activity, data is the device and target is the network
        	// whose grade is passed on.
        	networkPage.showUpdateDialog((Casa) source, view, (Device)data, null, network.grade, false, false);
        	break;
        }
        }
    }
}
