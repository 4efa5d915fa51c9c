package app.model;

import java.util.Objects;
import java.util.function.Predicate;

import app.faceplate.FaceplatePicture;
import faceplate.FaceplateKey;

/**
 * Kind 0 (and any other) matches the catalogue picture drawn for the given faceplate.
 */
public final class FaceplateMatcher implements Predicate {
    public final FaceplateKey faceplate;
    public final int kind;

    public FaceplateMatcher(FaceplateKey faceplate, int kind) {
        this.faceplate = faceplate;
        this.kind = kind;
    }

    @Override
    public final boolean test(Object o) {
        switch (this.kind) {
            case 0:
            default:
                return Objects.equals(((FaceplatePicture) o).faceplate, this.faceplate);
        }
    }
}
