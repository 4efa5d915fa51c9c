/*
 * Three element functions; functions caches values(), which copies the array on every call.
 */
package app.model;

public enum ElementFunction {
    ElementFunctionCustom,
    ElementFunctionDimmer,
    ElementFunctionTW;

    public static final ElementFunction[] functions = values();
}
