package app.check;

/**
 * Key type of the bindings the DescriptorRegistry* ops build in their static blocks.
 */
public final class RowModel {
    private RowModel() {
    }
}
