/*
 * Bundles several unrelated roles in one class, chosen by kind and by how the generic target,
 * data, extra and count fields are filled. With a key it computes an AES-CMAC: updateMac feeds
 * bytes block by block into a chaining state, and finishMac applies a subkey and emits the tag; a
 * static helper XORs data with an AES counter-mode keystream. As a lazily created singleton it
 * queues IPC tasks into an ActionConsumer, with a one-thread scheduled executor kept in data.
 * Other instances forward view gestures to an ItemSelectionListener, hold a settings revision with
 * beacon and control for JSON export, chain key lookups, or count changes of a network.
 */
package net.torranor;


import model.Network2;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.lifecycle.MutableLiveData;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

import animation.value.AnimatableValueFactory;
import app.devices.items2.ItemSelectionListener;
import app.log.DeviceLog;
import app.model.Beacon;
import app.model.Cell;
import app.model.Controllable;
import app.model.ManualControl;
import app.model.Unit;
import app.ui.handlers.ConnectionState;
import app.ui.handlers.ListUpdateListener;
import veldenia.ambi.util.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

import gestures.ViewListener;
import messaging.SendTask;
import futures.ResultFuture;
import com.google.android.gms.common.util.concurrent.NamedThreadFactory;

public final class NetworkSettings implements ViewListener {
   public static NetworkSettings instance;
   /**
    * Set only by the constructors and read by toString: the key constructor sets 2, the context
    * constructor 0 and the three-factory constructor 3.
    */
   public final int kind;
   /**
    * Role-dependent counter: the number of bytes buffered for the MAC (0 to 16), the settings
    * revision, a gesture mode where 3 switches long-press and enabling, or a change tally.
    */
   public int count;
   public final Object target;
   public Object extra;
   public Object data;

   public NetworkSettings(int kind, Object target) {
      this.kind = kind;
      this.count = 1;
      this.target = target;
   }

   public NetworkSettings(Object target, int count, Object data, Object extra, int kind) {
      this.kind = kind;
      this.count = count;
      this.target = target;
      this.data = data;
      this.extra = extra;
   }

   public NetworkSettings(Context context, ScheduledExecutorService executor) {
      this.kind = 0;
      this.extra = new ActionConsumer(this);
      this.count = 1;
      this.data = executor;
      this.target = context.getApplicationContext();
   }

   public NetworkSettings(AnimatableValueFactory first, AnimatableValueFactory second, AnimatableValueFactory third, int count) {
      this.kind = 3;
      this.target = first;
      this.data = second;
      this.extra = third;
      this.count = count;
   }

   /**
    * Prepares a MAC instance: a raw AES block encryptor (mode 1 is encrypt), a zeroed 16-byte
    * chaining state in data and a 16-byte input buffer in extra; count stays 0, so nothing is
    * buffered yet.
    */
   public NetworkSettings(byte[] key) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
      this.kind = 2;
      this.data = new byte[16];
      this.extra = new byte[16];
      Cipher cipher = Cipher.getInstance("AES/ECB/NOPADDING");
      cipher.init(1, new SecretKeySpec(key, "AES"));
      this.target = cipher;
   }

   // AES in counter mode: XORs length bytes of data, starting at offset 4, with the key stream
   public static void xorKeystream(byte[] key, byte[] nonce, byte[] data, int length) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, ShortBufferException {
      Cipher cipher = Cipher.getInstance("AES/ECB/NOPADDING");
      cipher.init(1, new SecretKeySpec(key, "AES"));
      byte[] keyStream = new byte[16];
      int tail = 0;
      int offset = 4;
      int counter = 0;

      // Example: length 40 XORs data[4..35] with the keystream blocks from counters 0 and 1, then
      // the last 8 bytes, data[36..43], with the first 8 bytes of the block from counter 2.
      while(length >= 16) {
         UiUtils.setCounter(nonce, 12, counter);
         cipher.update(nonce, 0, 16, keyStream, 0);
         ++counter;

         for(int i = 0; i < 16; ++i) {
            data[i + offset] ^= keyStream[i];
         }

         length -= 16;
         offset += 16;
      }

      if (length > 0) {
         UiUtils.setCounter(nonce, 12, counter);
         cipher.update(nonce, 0, 16, keyStream, 0);

         while(tail < length) {
            data[tail + offset] ^= keyStream[tail];
            ++tail;
         }
      }

   }

   // Shifts a 16-byte block left by one bit
   public static void shiftLeft(byte[] input, byte[] output) {
      int next;
      // Each output byte takes the top bit of the following input byte as its low bit, e.g. 0x01
      // followed by 0x80 gives 0x03; since input[i+1] is read before output[i+1] is written, input
      // and output may be the same array, as finishMac uses it.
      for(int i = 0; i < 15; i = next) {
         int shifted = input[i] << 1;
         next = i + 1;
         output[i] = (byte)(shifted | (input[next] & 128) >> 7);
      }

      output[15] = (byte)(input[15] << 1);
   }

   public static void xorBlock(byte[] source, int offset, byte[] destination) {
      for(int i = 0; i < 16; ++i) {
         destination[i] ^= source[offset + i];
      }

   }

   /**
    * Lazily builds one shared kind 0 instance; synchronizing on the class keeps concurrent first
    * calls from creating two executors.
    */
   public static synchronized NetworkSettings getInstance(Context context) {
      if (instance == null) {
         instance = new NetworkSettings(context, Executors.unconfigurableScheduledExecutorService(Executors.newScheduledThreadPool(1, new NamedThreadFactory("MessengerIpcClient"))));
      }

      return instance;
   }

   @Override
   public void onClick(View view) {
      ((ItemSelectionListener)this.target).onGroupTapped((Cell)this.data);
   }

   @Override
   public boolean onTouch(View view, MotionEvent event) {
      return ((ItemSelectionListener)this.target).handleGroupTouch(view, event, (Cell)this.data);
   }

   @Override
   public boolean onLongClick(View view) {
      // Mode 3 turns a long press into a hold on the cell; otherwise the group in extra gets the
      // long press and the event is always reported as consumed.
      int count = this.count;
      ItemSelectionListener listener = (ItemSelectionListener)this.target;
      if (count == 3) {
         return listener.onItemHold(view, (Cell)this.data);
      }

      listener.onGroupLongPressed((Controllable)this.extra);
      return true;
   }

   @Override
   public boolean onDoubleTap(View view) {
      return ((ItemSelectionListener)this.target).onItemHold(view, (Cell)this.data);
   }

   @Override
   public boolean isEnabled() {
      return this.count != 3;
   }

   // Completes the AES-CMAC over the buffered input and writes the tag to out
   public void finishMac(byte[] out) {
      // Encrypting an all-zero block gives the value from which both subkeys are derived; if its
      // top bit is set, the shifted value is XORed with the CMAC constant 0x87.
      byte[] subkey = new byte[16];

      try {
         ((Cipher)this.target).update(subkey, 0, 16, subkey, 0);
      } catch (ShortBufferException e) {
      }

      if ((subkey[0] & 128) == 0) {
         shiftLeft(subkey, subkey);
      } else {
         shiftLeft(subkey, subkey);
         subkey[15] ^= 135;
      }

      int count = this.count;
      byte[] buffer = (byte[])this.extra;
      // count is 16 only when updateMac left a full final block buffered. Example: 5 buffered
      // bytes put 0x80 at index 5 and zeros at 6 to 15; an empty message (count 0) becomes one
      // block of 0x80 followed by fifteen zeros.
      if (count != 16) {
         // Incomplete last block: use the second subkey and pad with 0x80 0x00...
         if ((subkey[0] & 128) == 0) {
            shiftLeft(subkey, subkey);
         } else {
            shiftLeft(subkey, subkey);
            subkey[15] ^= 135;
         }

         buffer[this.count] = -128;

         while(true) {
            int i = ++this.count;
            if (i >= 16) {
               break;
            }

            buffer[i] = 0;
         }
      }

      // The masked last block is chained into the state and encrypted once more to give the
      // 16-byte tag; count is then cleared for the next message.
      xorBlock(subkey, 0, buffer);
      xorBlock(buffer, 0, (byte[])this.data);
      try {
         ((Cipher)this.target).update((byte[])this.data, 0, 16, out, 0);
      } catch (ShortBufferException e) {
      }

      this.count = 0;
   }

   /** Kind 5: a changed setting bumps the settings revision (count), which the export carries. */
   public void markModified() {
      this.count++;
   }

   public JSONObject exportJSON() {
      JSONObject json = new JSONObject();

      try {
         // A JSONException stops the export at that point, and the partly filled object is still
         // returned after logging.
         json.put("revision", this.count);
         Beacon beacon = (Beacon)this.data;
         if (beacon != null) {
            json.put("beacon", beacon.toJson());
         }

         ManualControl control = (ManualControl)this.extra;
         if (control != null) {
            json.put("control", control.toJson());
         }
      } catch (JSONException e) {
         DeviceLog.error(this + " export " + e, e);
      }

      return json;
   }

   /**
    * Walks a singly linked chain through extra, returning the data of the first node whose target
    * equals the key, or null at the end; e.g. with nodes for "a" then "b", get("b") checks "a"
    * first. The recursion depth equals the chain length.
    */
   public Object get(Object key) {
      if (this.target.equals(key)) {
         return this.data;
      } else {
         NetworkSettings next = (NetworkSettings)this.extra;
         return next != null ? next.get(key) : null;
      }
   }

   public MutableLiveData getDataList() {
      // Created on first use with an empty list, so later calls return the same LiveData.
      if ((MutableLiveData)this.data == null) {
         this.data = new MutableLiveData(new ArrayList());
      }

      return (MutableLiveData)this.data;
   }

   public MutableLiveData getExtraList() {
      if ((MutableLiveData)this.extra == null) {
         this.extra = new MutableLiveData(new ArrayList());
      }

      return (MutableLiveData)this.extra;
   }

   public void increment() {
      int count = ++this.count;
      Network2 network = (Network2)this.target;
      // Example: the call that raises count from 1999 to 2000, and every call after it since count
      // is not reset here, bumps the generation instead of only notifying.
      if (count >= 2000) {
         network.bumpGeneration();
      } else {
         network.notifyChanged();
      }

   }

   public void send(Unit unit) {
      // The current count is captured when the task is built, so later increments do not change
      // what this send carries; the task runs on the executor held in the connection state's
      // resultHandler.
      int count = this.count;
      ListUpdateListener listener = new ListUpdateListener(this, 0);
      ConnectionState state = (ConnectionState)this.target;
      ((ScheduledExecutorService)state.resultHandler).execute(new SendTask(state, count, unit, listener, 1));
   }

   // Feeds input into the AES-CMAC; the last block is kept buffered for finishMac
   public void updateMac(byte[] input, int offset, int length) {
      int buffered = this.count;
      byte[] state = (byte[])this.data;
      byte[] buffer = (byte[])this.extra;
      // A partial block from an earlier call is topped up first; it is encrypted into the state
      // only when more input follows, so a block that is exactly completed stays buffered for
      // finishMac.
      if (buffered > 0) {
         int copied = Math.min(16 - buffered, length);
         System.arraycopy(input, offset, buffer, this.count, copied);
         if ((this.count += copied) < 16 || length == copied) {
            return;
         }

         xorBlock(buffer, 0, state);

         try {
            ((Cipher)this.target).update((byte[])this.data, 0, 16, (byte[])this.data, 0);
         } catch (ShortBufferException e) {
         }

         offset += copied;
         length -= copied;
      }

      // This loop runs only while more than 16 bytes remain, so a final full block stays buffered
      // with count 16. finishMac then uses the first subkey on it. Example: 10 bytes buffered and 22
      // new bytes fill and process one block, and the remaining 16 are kept.
      for(; length > 16; length -= 16) {
         xorBlock(input, offset, state);

         try {
            ((Cipher)this.target).update((byte[])this.data, 0, 16, (byte[])this.data, 0);
         } catch (ShortBufferException e) {
         }

         offset += 16;
      }

      // Whatever is left, 1 to 16 bytes or none, becomes the new buffer contents, and its length
      // the new count.
      this.count = length;
      if (length != 0) {
         System.arraycopy(input, offset, buffer, 0, length);
      }

   }

   public synchronized ResultFuture enqueue(NotifyTask task) {
      if (Log.isLoggable("MessengerIpcClient", Log.DEBUG)) {
         StringBuilder message = new StringBuilder();
         message.append("Queueing ");
         message.append(task.toString());
         Log.d("MessengerIpcClient", message.toString());
      }

      // If the current consumer refuses the task, a fresh consumer replaces it and is offered the
      // task; the future is returned either way.
      if (!((ActionConsumer)this.extra).offer(task)) {
         ActionConsumer consumer = new ActionConsumer(this);
         this.extra = consumer;
         consumer.offer(task);
      }

      return task.completion.future;
   }

   @Override
   public String toString() {
      StringBuilder text;
      switch (this.kind) {
         case 5:
            text = new StringBuilder();
            text.append("NetworkSettings: rev=");
            text.append(this.count);
            text.append(" beacon=");
            text.append((Beacon)this.data);
            return text.toString();
         default:
            return super.toString();
      }
   }
}
