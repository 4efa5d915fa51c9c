package net.torranor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.concurrent.ScheduledExecutorService;

/**
 * One connection of the messenger client (NetworkSettings kind 0) to the Play services messenger
 * service: it binds on the first request, sends the queued requests once connected and hands each
 * answer to the request of the same id. When the service cannot be bound or goes away, every
 * waiting request fails and the connection takes no more; the client then opens a new one.
 */
public final class ActionConsumer implements ServiceConnection {
    private static final int IDLE = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;
    private static final int DEAD = 3;

    public final NetworkSettings client;
    private int state = IDLE;
    private Messenger service;
    private final Messenger replies = new Messenger(new Handler(Looper.getMainLooper(), this::handleReply));
    private final ArrayDeque<NotifyTask> queued = new ArrayDeque<>();
    private final SparseArray<NotifyTask> waiting = new SparseArray<>();

    public ActionConsumer(NetworkSettings client) {
        this.client = client;
    }

    /** Takes task unless the connection has failed; false then. */
    public synchronized boolean offer(NotifyTask task) {
        switch (this.state) {
            case IDLE: {
                this.queued.add(task);
                this.state = CONNECTING;
                Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
                intent.setPackage("com.google.android.gms");
                Context context = (Context) this.client.target;
                boolean bound;
                try {
                    bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
                } catch (SecurityException e) {
                    bound = false;
                }
                if (!bound) {
                    failAll("Unable to bind to service");
                }
                return true;
            }
            case CONNECTING:
                this.queued.add(task);
                return true;
            case CONNECTED:
                this.queued.add(task);
                sendQueued();
                return true;
            default:
                return false;
        }
    }

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder binder) {
        this.service = new Messenger(binder);
        this.state = CONNECTED;
        ((ScheduledExecutorService) this.client.data).execute(this::sendQueued);
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
        failAll("Service disconnected");
    }

    private synchronized void sendQueued() {
        while (this.state == CONNECTED && !this.queued.isEmpty()) {
            NotifyTask task = this.queued.poll();
            Message message = Message.obtain();
            message.what = task.what;
            message.arg1 = task.requestId;
            message.replyTo = this.replies;
            Bundle data = new Bundle();
            data.putBoolean("oneWay", !task.expectsResponse());
            data.putString("pkg", ((Context) this.client.target).getPackageName());
            data.putBundle("data", task.data);
            message.setData(data);
            if (task.expectsResponse()) {
                this.waiting.put(task.requestId, task);
            }
            try {
                this.service.send(message);
            } catch (RemoteException e) {
                failAll(e.getMessage());
                // A one-way task is neither queued nor waiting any more, so failAll missed it.
                task.fail(new IOException(e.getMessage()));
                return;
            }
            if (!task.expectsResponse()) {
                task.finish(null);
            }
        }
    }

    private synchronized boolean handleReply(Message message) {
        NotifyTask task = this.waiting.get(message.arg1);
        if (task == null) {
            Log.w("MessengerIpcClient", "Received response for unknown request: " + message.arg1);
            return true;
        }
        this.waiting.remove(message.arg1);
        Bundle data = message.getData();
        if (data.getBoolean("unsupported", false)) {
            task.fail(new IOException("Not supported by GmsCore"));
        } else {
            task.handleResponse(data);
        }
        return true;
    }

    private void failAll(String reason) {
        if (this.state == CONNECTING || this.state == CONNECTED) {
            try {
                ((Context) this.client.target).unbindService(this);
            } catch (IllegalArgumentException e) {
                // never bound
            }
        }
        this.state = DEAD;
        IOException error = new IOException(reason);
        for (NotifyTask task : this.queued) {
            task.fail(error);
        }
        this.queued.clear();
        for (int i = 0; i < this.waiting.size(); i++) {
            this.waiting.valueAt(i).fail(error);
        }
        this.waiting.clear();
    }
}
