/*
 * Adds no members to the raw HashMap it extends.
 */
package veldenia.ambi.pages;

import java.util.HashMap;

public final class KeyValueMap extends HashMap {
}
