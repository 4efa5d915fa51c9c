package veldenia.ambi.pages;

/**
 * Strength states of a password, in the order PasswordStrengthView's score ranges run through
 * them: no password, invalid, weak, strong.
 */
public enum PasswordStrength {
    NO_PASSWORD,
    INVALID,
    WEAK,
    STRONG
}
