package app.window;

/** The insets builder for SDK 20 and later. */
public class InsetsBuilderApi20 extends InsetsBuilderImpl {
    public InsetsBuilderApi20() {
        super();
    }

    public InsetsBuilderApi20(InsetsHolder source) {
        super(source);
    }
}
