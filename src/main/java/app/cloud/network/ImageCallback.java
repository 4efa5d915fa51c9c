/*
 * Handles the outcome of a room photo download or upload and passes a result code to the caller's
 * callback. With kind 0, onResult treats the response as a downloaded payload: it splits off a
 * 16-byte IV, decrypts the rest with AES in CBC mode using the place's visitorKey, stores the
 * plaintext through saveBytes and reports 8 with the photo. With any other kind, onResult treats
 * the result as the id of an uploaded image and records it on the photo. onStatus logs a failed
 * request and forwards the status converted by CloudConnector.toErrorType, together with the error
 * message.
 */
package app.cloud.network;

import veldenia.ambi.gateway.cloud.CloudConnector;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.model.RoomPhoto;

import app.log.DeviceLog;
import errors.ErrorLog;

public final class ImageCallback implements ResultCallback, ResponseCallback, StatusListener {

    /**
     * Only onResult reads kind: 0 selects the download branch and every other value selects the
     * upload branch.
     */
    public final int kind;
    public final RoomPhoto image;
    public final ResultCallback callback;

    public ImageCallback(RoomPhoto image, ResultCallback handler,
                         int kind) {
        this.kind = kind;
        this.image = image;
        this.callback = handler;
    }

    @Override
    public void onResult(int status, Object result) {
        RoomPhoto image = this.image;
        ResultCallback handler = this.callback;

        if (kind == 0) {
            if (status == 8) {
                DeviceLog.info("downloaded image " + image);

                byte[] crypto = null;
                byte[] data = null;
                if (result instanceof byte[]) {
                    byte[] b1 = (byte[])result;
                    // An empty array is treated like no data, so it ends in the decrypt-failure
                    // report instead of saving zero bytes.
                    if (b1.length > 0) {
                        data = b1;
                    }
                }

                if (data != null) {
                    byte[] key = image.place.visitorKey;
                    // With no visitor key, or with fewer than 16 bytes (too few to hold the IV),
                    // decryption is skipped and crypto stays null, so the caller gets 1.
                    if (key != null && data.length >= 16) {
                        try {
                            // the first 16 bytes are the IV, the rest is the encrypted image
                            byte[] iv = new byte[16];
                            System.arraycopy(data, 0, iv, 0, 16);
                            IvParameterSpec spec = new IvParameterSpec(iv);
                            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), spec);
                            // The buffer is sized by getOutputSize, but padding is stripped only
                            // inside doFinal, so fewer bytes can be written. For example, 48 bytes
                            // of data leave 32 bytes of ciphertext and a buffer sized for them; if
                            // the last block holds 5 padding bytes, doFinal writes 27 and the
                            // array is cut to 27.
                            int outputSize = cipher.getOutputSize(data.length - 16);
                            crypto = new byte[outputSize];
                            int written = cipher.doFinal(data, 16, data.length - 16, crypto, 0);
                            if (written != outputSize) {
                                byte[] trimmed = new byte[written];
                                System.arraycopy(crypto, 0, trimmed, 0, written);
                                crypto = trimmed;
                            }
                        } catch (Exception e) {
                            // Any exception here, such as a wrong key length or bad padding, is
                            // logged and leads to the same 1 report as a missing key.
                            ErrorLog.logException("decrypt failed with ", e, e);
                            crypto = null;
                        }
                    }
                }

                if (crypto != null) {
                    image.saveBytes(crypto);
                    if (handler != null) {
                        handler.onResult(8, image);
                    }
                }
                else {
                    // something wrong in decryption
                    DeviceLog.info("failed to decrypt downloaded image " + image);
                    if (handler != null) {
                        handler.onResult(1, null);
                    }
                }
            } else {
                // something wrong in download
                if (handler != null) {
                    // A download status other than 8 is forwarded unchanged, along with the
                    // original result object.
                    handler.onResult(status, result);
                }
            }
            return;
        }
        DeviceLog.info("uploaded image " + image);

        // In the upload branch the status is not examined, and the result is taken as the new
        // image id String.
        String imageId = (String)result;
        image.setRoomCode(imageId);
        if (handler != null) {
            handler.onResult(8, image);
        }
    }

    @Override
    public void onStatus(String msg, int status) {
        ResultCallback handler = this.callback;
        RoomPhoto image = this.image;
        // The log uses the upload wording for every kind, and the raw message is handed to the
        // callback as the result.
        ErrorLog.appendAndLog(new StringBuilder("failed upload image ").append(image).append(" status=").append(status).append(" error="), msg);
        if (handler != null) {
            handler.onResult(CloudConnector.toErrorType(status), msg);
        }
    }

}
