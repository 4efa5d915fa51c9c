package rpc;

import android.content.Context;

import com.google.android.gms.cloudmessaging.Rpc;

import info.AppInfo;

/** Sends messaging requests to Play services (Rpc.send), with what it knows of Play services. */
public final class GmsRpc extends Rpc {
    /** The messaging client version the requests carry. */
    public static final int VERSION = 240001;

    public final Context context;
    public final AppInfo info;

    public GmsRpc(Context context) {
        super(context);
        this.context = context;
        this.info = new AppInfo(context);
    }
}
