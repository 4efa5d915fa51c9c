package viewmodel;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.model.Unit;
import app.gateway.DeferredTask;
import model.Network2;
import nfc.reader.NfcVReader;
import nfc.reader.ResultCallbackAdapter;

/**
 * State shared by the pages of the EnOcean switch pager (PagerFragment): the network and unit the
 * switch is set up for, the NFC reader, and the values the pages pass on to each other (the
 * credentials read from the switch, the devices and faceplates found, the chosen tag and
 * faceplate).
 */
public final class PageViewModel extends ViewModel {
    public final Network2 network;
    public final Unit unit;
    public final NfcVReader reader;
    // Created by the pages on first use.
    public Object messageEvent;
    public Object pendingLiveData;
    public Context context;

    private final MutableLiveData readerState = new MutableLiveData();
    private final MutableLiveData credentials = new MutableLiveData();
    private final MutableLiveData deviceList = new MutableLiveData(new java.util.ArrayList());
    private final MutableLiveData tagInfo = new MutableLiveData();
    private final MutableLiveData faceplate = new MutableLiveData();
    private final MutableLiveData faceplateList = new MutableLiveData(new java.util.ArrayList());

    public PageViewModel(Network2 network, Unit unit, NfcVReader reader) {
        this.network = network;
        this.unit = unit;
        this.reader = reader;
    }

    /** The reader's state for the NFC page. */
    public MutableLiveData getLiveData() {
        return readerState;
    }

    /** The credentials read from the switch; null until a switch is read. */
    public MutableLiveData getCredentials() {
        return credentials;
    }

    /** The devices found for the credentials. */
    public MutableLiveData getItems() {
        return deviceList;
    }

    /** The chosen tag. */
    public MutableLiveData getTagInfo() {
        return tagInfo;
    }

    public void setTagInfo(Object tag) {
        tagInfo.setValue(tag);
    }

    /** The chosen faceplate. */
    public MutableLiveData faceplateData() {
        return faceplate;
    }

    /** The faceplates the reader found for the chosen tag. */
    public MutableLiveData items() {
        return faceplateList;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /** Reads the faceplates for the current tag again; the result arrives in items(). */
    public void refresh(Context context) {
        setContext(context);
        reader.executor.execute(new DeferredTask(reader, tagInfo.getValue(), context, new ResultCallbackAdapter(this, 2), 8));
    }
}
