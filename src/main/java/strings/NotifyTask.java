package strings;

public final class NotifyTask {
    private NotifyTask() {
    }

    /**
     * Whether length characters of text from offset match those of other from otherOffset,
     * optionally ignoring case. An offset outside either string gives false.
     */
    public static boolean regionMatches(int offset, int otherOffset, int length, String text, String other, boolean ignoreCase) {
        return text.regionMatches(ignoreCase, offset, other, otherOffset, length);
    }
}
