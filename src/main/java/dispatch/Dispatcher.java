package dispatch;

import com.google.firebase.components.ComponentRegistrar;

import java.util.List;

/** Hands on the components a registrar offers, possibly changed on the way. */
public interface Dispatcher {
    List getComponents(ComponentRegistrar registrar);
}
