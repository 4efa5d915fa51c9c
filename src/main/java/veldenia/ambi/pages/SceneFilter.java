/*
 * Predicate that decides whether a Cell passes a filter.
 */
package veldenia.ambi.pages;

import app.model.Cell;

public interface SceneFilter {
  boolean accepts(Cell cell);
}
