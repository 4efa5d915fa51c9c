package p;

/**
 * One option of a camera configuration bundle (the role of CameraX's Config.Option, a library that
 * is not served here): the id it is stored under and the class of the value it takes.
 */
public final class a_2 {
    public final String id;
    public final Class valueClass;

    public a_2(String id, Class valueClass) {
        this.id = id;
        this.valueClass = valueClass;
    }

    @Override
    public String toString() {
        return "Option{id=" + id + ", valueClass=" + valueClass.getName() + "}";
    }
}
