/*
 * Adapts one float property of an Android View, chosen by propertyId, to FloatPropertyCompat for
 * get and set. Id 0 is alpha, 1 scaleX, 2 scaleY, 3 rotation, 4 rotationX. Any other id, negative
 * ones included, is rotationY. The target object must be a View, or the cast throws.
 */
package app.animation;

import android.view.View;

import androidx.dynamicanimation.animation.FloatPropertyCompat;

public final class ViewProperty extends FloatPropertyCompat {
    public final int propertyId;

    public ViewProperty(int i10) {
        // The property name is "viewProperty" followed by the id, for example "viewProperty3" for
        // rotation.
        super("viewProperty" + i10);
        this.propertyId = i10;
    }

    @Override
    public final float getValue(Object obj) {
        switch (this.propertyId) {
            case 0:
                return ((View) obj).getAlpha();
            case 1:
                return ((View) obj).getScaleX();
            case 2:
                return ((View) obj).getScaleY();
            case 3:
                return ((View) obj).getRotation();
            case 4:
                return ((View) obj).getRotationX();
            default:
                return ((View) obj).getRotationY();
        }
    }

    @Override
    public final void setValue(Object obj, float f10) {
        switch (this.propertyId) {
            case 0:
                ((View) obj).setAlpha(f10);
                return;
            case 1:
                ((View) obj).setScaleX(f10);
                return;
            case 2:
                ((View) obj).setScaleY(f10);
                return;
            case 3:
                ((View) obj).setRotation(f10);
                return;
            case 4:
                ((View) obj).setRotationX(f10);
                return;
            default:
                ((View) obj).setRotationY(f10);
                return;
        }
    }
}
