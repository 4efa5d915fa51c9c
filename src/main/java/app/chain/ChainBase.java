package app.chain;

/**
 * Empty; the ops in this package implement PageOp without extending it.
 */
public abstract class ChainBase {}
