/*
 * Holds a Feature array and an int kind, and b() hands the array back; the switch on kind returns
 * the same array for every kind.
 */
package app.task;

import com.google.android.gms.common.Feature;

import Q2.j_2;

public final class FeatureList implements j_2 {
    public final int kind;
    public final Feature[] features;

    public FeatureList(Feature[] features, int kind) {
        this.kind = kind;
        this.features = features;
    }

    @Override // Q2.j_2
    public final Feature[] b() {
        Feature[] features;
        // Kind 0 and any other value both return the reference passed to the constructor.
        switch (this.kind) {
            case 0:
                features = this.features;
                Feature[] sharedFeatures = BackRunnable.a;
                return features;
            default:
                features = this.features;
                Feature[] otherSharedFeatures = BackRunnable.a;
                return features;
        }
    }
}
