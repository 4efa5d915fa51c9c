package app.window;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

/**
 * Builds insets, starting empty or from the insets of a holder, with the library's
 * WindowInsetsCompat.Builder.
 */
public class InsetsBuilderImpl {
    public final WindowInsetsCompat.Builder builder;

    public InsetsBuilderImpl() {
        this.builder = new WindowInsetsCompat.Builder();
    }

    public InsetsBuilderImpl(InsetsHolder source) {
        android.view.WindowInsets insets = source == null ? null : source.getWindowInsets();
        this.builder = insets == null ? new WindowInsetsCompat.Builder()
                : new WindowInsetsCompat.Builder(WindowInsetsCompat.toWindowInsetsCompat(insets));
    }

    public void setSystemWindowInsets(Insets insets) {
        builder.setSystemWindowInsets(insets);
    }

    public InsetsHolder build() {
        return new InsetsHolder(builder.build().toWindowInsets());
    }
}
