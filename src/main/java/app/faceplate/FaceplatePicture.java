package app.faceplate;

import faceplate.FaceplateKey;

/** The picture of a faceplate: its drawable (resourceId) and how many it shows (count). */
public final class FaceplatePicture {
    public final FaceplateKey faceplate;
    public final int resourceId;
    public final int count;

    public FaceplatePicture(FaceplateKey faceplate, int resourceId, int count) {
        this.faceplate = faceplate;
        this.resourceId = resourceId;
        this.count = count;
    }
}
