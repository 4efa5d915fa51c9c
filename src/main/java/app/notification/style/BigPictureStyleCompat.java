/*
 * Builds an expanded big-picture style on the platform notification builder held by a
 * NotificationBuilderHolder, using the picture, large icon and flag set in the public fields
 * before apply is called. On API 31 and up the picture goes to the style as an Icon made by
 * IconConverter; below that, only an IconCompat whose getType() is 1 is turned into a Bitmap, and
 * type-5 icons are first redrawn as a shadowed circle. getTemplateName supplies the name that the
 * base class's addTemplateExtra writes.
 */
package app.notification.style;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Build;

import androidx.core.graphics.drawable.IconCompat;
import androidx.core.graphics.drawable.IconCompatAccess;

import builder.NotificationBuilderHolder;
import graphics.IconConverter;

public final class BigPictureStyleCompat extends NotificationStyle {
    /**
     * Picture for the expanded view; when null, apply sets no picture.
     */
    public IconCompat bigPicture;
    public IconCompat bigLargeIcon;
    /**
     * When false, apply leaves the large icon alone; when true, a null bigLargeIcon clears it.
     */
    public boolean showLargeIcon;

    /**
     * The base (int, boolean) constructor ignores z and leaves data null.
     */
    public BigPictureStyleCompat(int i, boolean z) {
        super(i, z);
    }

    @Override // app.notification.style.NotificationStyle
    public final void apply(NotificationBuilderHolder notificationBuilderHolder) {
        // Passing the builder attaches the style to it, so the setters below act on that
        // notification; the expanded title is cleared.
        Notification.BigPictureStyle bigPicture = new Notification.BigPictureStyle(notificationBuilderHolder.builder).setBigContentTitle(null);
        IconCompat iconCompat = this.bigPicture;
        Context context = notificationBuilderHolder.context;
        if (iconCompat != null) {
            if (Build.VERSION.SDK_INT >= 31) {
                DaliDevice.setBigPicture(bigPicture, IconConverter.toIcon(iconCompat, context));
            } else if (iconCompat.getType() == 1) {
                IconCompat iconCompat2 = this.bigPicture;
                // The raw mType decides how the Bitmap is taken: -1 uses the stored object only if
                // it is a Bitmap, 1 uses it directly, 5 redraws it, and anything else throws.
                int i = iconCompat2.mType;
                Bitmap bitmap = null;
                if (i != -1) {
                    if (i != 1) {
                        if (i == 5) {
                            // Adaptive bitmap: crop to a circle with a drop shadow.
                            Bitmap bitmap2 = (Bitmap) IconCompatAccess.obj1(iconCompat2);
                            // Example: a 300×200 bitmap gives min 133, centre 66.5 and radius
                            // about 60.96.
                            int min = (int) (Math.min(bitmap2.getWidth(), bitmap2.getHeight()) * 0.6666667f);
                            Bitmap createBitmap = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(createBitmap);
                            Paint paint = new Paint(3);
                            float f = min;
                            float f2 = 0.5f * f;
                            float f3 = 0.9166667f * f2;
                            float f4 = 0.010416667f * f;
                            paint.setColor(0);
                            // Two passes with different shadow layers paint the shadow before the
                            // shader pass draws the image on top.
                            paint.setShadowLayer(f4, 0.0f, f * 0.020833334f, 1023410176);
                            canvas.drawCircle(f2, f2, f3, paint);
                            paint.setShadowLayer(f4, 0.0f, 0.0f, 503316480);
                            canvas.drawCircle(f2, f2, f3, paint);
                            paint.clearShadowLayer();
                            paint.setColor(-16777216);
                            BitmapShader bitmapShader = new BitmapShader(bitmap2, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                            Matrix matrix = new Matrix();
                            // Shifts the source so its centre meets the output's centre; for
                            // 300×200 and min 133 the offset is (-83.5, -33.5).
                            matrix.setTranslate((-(bitmap2.getWidth() - min)) / 2.0f, (-(bitmap2.getHeight() - min)) / 2.0f);
                            bitmapShader.setLocalMatrix(matrix);
                            paint.setShader(bitmapShader);
                            canvas.drawCircle(f2, f2, f3, paint);
                            // Detaches the result from the canvas before it is handed to the
                            // style.
                            canvas.setBitmap(null);
                            bitmap = createBitmap;
                        } else {
                            throw new IllegalStateException("called getBitmap() on " + iconCompat2);
                        }
                    } else {
                        bitmap = (Bitmap) IconCompatAccess.obj1(iconCompat2);
                    }
                } else {
                    Object obj = IconCompatAccess.obj1(iconCompat2);
                    if (obj instanceof Bitmap) {
                        bitmap = (Bitmap) obj;
                    }
                }
                // The bitmap is still null here when an icon of mType -1 does not hold a Bitmap.
                bigPicture = bigPicture.bigPicture(bitmap);
            }
        }
        if (this.showLargeIcon) {
            IconCompat iconCompat3 = this.bigLargeIcon;
            if (iconCompat3 == null) {
                bigPicture.bigLargeIcon((Bitmap) null);
            } else {
                NotifyTask.setBigLargeIcon(bigPicture, IconConverter.toIcon(iconCompat3, context));
            }
        }
        // On API 31 and up, passes false to showBigPictureWhenCollapsed and clears the content
        // description.
        if (Build.VERSION.SDK_INT >= 31) {
            DaliDevice.showBigPictureWhenCollapsed(bigPicture, false);
            DaliDevice.setContentDescription(bigPicture, null);
        }
    }

    @Override // app.notification.style.NotificationStyle
    public final String getTemplateName() {
        // addTemplateExtra in the base class puts this name into the bundle it is given.
        return "androidx.core.app.NotificationCompat$BigPictureStyle";
    }
}
