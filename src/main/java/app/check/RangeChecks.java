/*
 * Range check against a size. A negative start or an end past size throws
 * IndexOutOfBoundsException before start above end is tested. So (5, 3, 4) gives
 * IllegalArgumentException, while (5, 9, 4) gives the bounds error.
 */
package app.check;

public abstract class RangeChecks {
    public static void checkBounds(int fromIndex, int toIndex, int size) {
        if (fromIndex < 0 || toIndex > size) {
            throw new IndexOutOfBoundsException(text.StringFormat.rangeMessage(fromIndex, toIndex, "fromIndex: ", ", toIndex: ", ", size: ").append(size).toString());
        }
        if (fromIndex > toIndex) {
            throw new IllegalArgumentException(errors.ErrorLog.concat("fromIndex: ", fromIndex, " > toIndex: ", toIndex));
        }
    }
}
