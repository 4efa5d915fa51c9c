package app.faceplate;

import faceplate.FaceplateKey;

/**
 * A faceplate as a unit's settings name it (see FaceplateKey). The code holds one of them: the
 * faceplate a switch has when its setting names none, id 103. Its place among the catalogue's
 * faceplates is not in the code, so it is made with none (-1).
 */
public final class Faceplate extends FaceplateKey {
    public static final Faceplate Faceplate_4P_4PB_Columns = new Faceplate(-1, 103, "Faceplate_4P_4PB_Columns");

    public Faceplate(int ordinal, int id, String name) {
        super(ordinal, id, name);
    }
}
