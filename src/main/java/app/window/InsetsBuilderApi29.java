package app.window;

/** The insets builder for SDK 29 and later. */
public class InsetsBuilderApi29 extends InsetsBuilderImpl {
    public InsetsBuilderApi29() {
        super();
    }

    public InsetsBuilderApi29(InsetsHolder source) {
        super(source);
    }
}
