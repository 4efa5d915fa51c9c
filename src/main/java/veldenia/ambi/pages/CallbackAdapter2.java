package veldenia.ambi.pages;
public final class CallbackAdapter2 {
    public CallbackAdapter2(int kind, Object target) {}
}
