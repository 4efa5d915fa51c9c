/*
 * Lists the four ways a parameter can be accessed: write, read, long write and read-write.
 */
package app.model;

public enum ParameterDirection {
	ParameterDirectionWrite,
	ParameterDirectionRead,
	ParameterDirectionWriteLong,
	ParameterDirectionReadWrite,
}
