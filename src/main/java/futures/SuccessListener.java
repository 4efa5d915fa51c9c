package futures;

import com.google.android.gms.tasks.OnSuccessListener;

/** Told the result of a task that succeeded. */
public interface SuccessListener extends OnSuccessListener {
}
