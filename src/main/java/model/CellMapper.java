package model;

import java.util.function.Function;

import app.model.Cell;

/** Maps a unit cell to its unit (kind 10, the one kind the device rows use). */
public final class CellMapper implements Function {
    public final int kind;

    public CellMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object obj) {
        return ((Cell) obj).unit;
    }
}
