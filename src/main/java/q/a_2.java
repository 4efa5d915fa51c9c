package q;

/**
 * The options naming the target of a camera configuration (the role of CameraX's TargetConfig):
 * a, the target's name, and b, the target's class.
 */
public final class a_2 {
    public static final p.a_2 a = new p.a_2("camerax.core.target.name", String.class);
    public static final p.a_2 b = new p.a_2("camerax.core.target.class", Class.class);

    private a_2() {
    }
}
