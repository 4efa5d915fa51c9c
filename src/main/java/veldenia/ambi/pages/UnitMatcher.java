package veldenia.ambi.pages;



import model.Network2;
/**
 * A single test applied to a network; with one abstract method it can be written as a lambda.
 */
public interface UnitMatcher {
    boolean matches(Network2 network);
}
