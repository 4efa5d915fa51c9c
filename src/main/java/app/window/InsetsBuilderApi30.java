package app.window;

/** The insets builder for SDK 30 and later. */
public class InsetsBuilderApi30 extends InsetsBuilderImpl {
    public InsetsBuilderApi30() {
        super();
    }

    public InsetsBuilderApi30(InsetsHolder source) {
        super(source);
    }
}
