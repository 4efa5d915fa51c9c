package app.messaging;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A small mutable holder whose fields its user picks:
 * <ul>
 * <li>up to four values or views as first..fourth, with a root view (list rows, the value slider
 * dialog, the version row, the span counts of the image grid);</li>
 * <li>an invitation or login form: user name, password, message, the helper that sends it and
 * the form's state as live data;</li>
 * <li>a batch of log events being gathered for upload: the event groups, metrics, storage and
 * instance id;</li>
 * <li>a batch of measurement requests: the requests by key and which of them are still pending;</li>
 * <li>the pager of a paged view.</li>
 * </ul>
 */
public final class FormState {

    // values and views
    public Object root;
    public Object first;
    public Object second;
    public Object third;
    public Object fourth;
    public Object pager;

    // form
    public Object username;
    public Object password;
    public Object message;
    public Object builder;
    private MutableLiveData state;

    // log event batch
    public Object items = new ArrayList();
    public Object metrics;
    public Object storage;
    public Object instanceId;

    // measurement requests
    public Object pending = new HashMap();
    public final HashMap requests = new HashMap();

    public FormState() {
    }

    /** A row's root and its four views. */
    public FormState(Object root, Object first, Object second, Object third, Object fourth) {
        this.root = root;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    /** The form's state (an ItemKey: what the form shows and how far sending got). */
    public MutableLiveData liveData() {
        if (this.state == null) {
            this.state = new MutableLiveData();
        }
        return this.state;
    }

    /** A new, empty batch of requests. */
    public FormState createState() {
        return new FormState();
    }

    public void addRequest(String key, Object request) {
        this.requests.put(key, request);
    }
}
