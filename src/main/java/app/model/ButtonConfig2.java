package app.model;

/**
 * One push button of a fixture: its position on the switch and the name (a fixture string key)
 * that labels it.
 */
public final class ButtonConfig2 {
    public int index;
    public String name;
    public Fixture fixture;

    public ButtonConfig2() {
    }

    public ButtonConfig2(int index, String name, Fixture fixture) {
        this.index = index;
        this.name = name;
        this.fixture = fixture;
    }

    @Override
    public String toString() {
        return "ButtonConfig2{index=" + this.index + ", name=" + this.name + "}";
    }
}
