package app.window;

/**
 * Controls the look of the system bars of one window: light or dark status and navigation bar
 * icons, and showing the soft keyboard. Api30WindowInsetsController does it through the
 * platform's WindowInsetsController, LegacyWindowInsetsController through decor-view flags.
 */
public abstract class SystemBarsController {

    public abstract boolean isLightStatusBars();

    public abstract void setLightNavigationBars(boolean lightNavigationBars);

    public abstract void setLightStatusBars(boolean lightStatusBars);

    public abstract void show();
}
