package net.torranor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Looper;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import futures.ResultFuture;
import rpc.GmsRequest;

/**
 * The AES-CTR and AES-CMAC that the secure frames and the advertisement digest rest on, and the
 * messenger client's requests to the Play services.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkSettingsTest {
    // RFC 4493, section 4: the key, the message and the tags of its first 0, 16, 40 and 64 bytes.
    private static final byte[] KEY = hex("2b7e151628aed2a6abf7158809cf4f3c");
    private static final byte[] MESSAGE = hex("6bc1bee22e409f96e93d7e117393172aae2d8a571e03ac9c9eb76fac45af8e51"
            + "30c81c46a35ce411e5fbc1191a0a52eff69f2445df4f9b17ad2b417be66c3710");

    private static byte[] hex(String s) {
        return HexFormat.of().parseHex(s);
    }

    /** The tag of the first length bytes of the message, fed to updateMac in the given pieces. */
    private static byte[] cmac(int length, int... pieces) throws Exception {
        NetworkSettings mac = new NetworkSettings(KEY);
        int at = 0;
        for (int piece : pieces) {
            mac.updateMac(MESSAGE, at, piece);
            at += piece;
        }
        mac.updateMac(MESSAGE, at, length - at);
        byte[] tag = new byte[16];
        mac.finishMac(tag);
        return tag;
    }

    @Test
    public void cmacGivesTheRfc4493TagsAndCtrTheJdksKeyStream() throws Exception {
        assertArrayEquals("empty", hex("bb1d6929e95937287fa37d129b756746"), cmac(0));
        assertArrayEquals("one block", hex("070a16b46b4d4144f79bdd9dd04a287c"), cmac(16));
        assertArrayEquals("padded last block", hex("dfa66747de9ae63030ca32611497c827"), cmac(40));
        assertArrayEquals("four blocks", hex("51f0bebf7e3b9d92fc49741779363cfe"), cmac(64));
        assertArrayEquals("pieces across blocks", hex("dfa66747de9ae63030ca32611497c827"), cmac(40, 10, 22));
        assertArrayEquals("a piece that fills the block", hex("51f0bebf7e3b9d92fc49741779363cfe"), cmac(64, 10, 6));

        // AES-CTR from offset 4, over whole blocks and a short last one.
        byte[] nonce = hex("f0f1f2f3f4f5f6f7f8f9fafbfcfdfeff");
        for (int length : new int[] {5, 16, 37}) {
            byte[] data = Arrays.copyOf(MESSAGE, length + 8);
            NetworkSettings.xorKeystream(KEY, nonce.clone(), data, length);

            // The block counter runs big-endian in the nonce's last four bytes, from 0.
            byte[] iv = Arrays.copyOf(nonce, 16);
            Arrays.fill(iv, 12, 16, (byte) 0);
            Cipher ctr = Cipher.getInstance("AES/CTR/NoPadding");
            ctr.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
            byte[] expected = Arrays.copyOf(MESSAGE, length + 8);
            ctr.doFinal(MESSAGE, 4, length, expected, 4);
            assertArrayEquals("length " + length, expected, data);
        }
    }

    /** A one-way request that the bound service can't take fails, so its caller is not left waiting. */
    @Test
    public void aOneWayRequestTheServiceCannotTakeFails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The service's process is gone: every message sent to it throws.
        IBinder gone = (IBinder) Proxy.newProxyInstance(IBinder.class.getClassLoader(), new Class<?>[] {IBinder.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "transact": throw new DeadObjectException();
                case "equals": return proxy == args[0];
                case "hashCode": return System.identityHashCode(proxy);
                default: return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
            }
        });
        Intent register = new Intent("com.google.android.c2dm.intent.REGISTER").setPackage("com.google.android.gms");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(register, new ComponentName("com.google.android.gms", "Register"), gone);
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        try {
            ResultFuture sent = new NetworkSettings(app, executor).enqueue(new GmsRequest(1, 2, new Bundle(), 0));
            shadowOf(Looper.getMainLooper()).idle();
            ExecutionException failure = assertThrows(ExecutionException.class, () -> sent.get(5, TimeUnit.SECONDS));
            assertTrue(String.valueOf(failure.getCause()), failure.getCause() instanceof IOException);
        } finally {
            executor.shutdownNow();
        }
    }
}
