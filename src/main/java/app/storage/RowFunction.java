package app.storage;

import functional.Mapper;

/**
 * A step the event store runs on its open database (or on a cursor of it) inside one transaction.
 */
public interface RowFunction extends Mapper {
}
