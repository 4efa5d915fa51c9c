package app.storage;

import functional.Mapper;

/**
 * Reads one result from a cursor of the event store, which SqliteStore.readSingle hands it.
 */
public interface DaliListener extends Mapper {
}
