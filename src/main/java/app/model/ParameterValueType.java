/*
 * Enumerates the kinds of value a parameter can carry: integers, floats, binary, strings,
 * versions, scenes, groups, units and sets of units or scenes.
 */
package app.model;

public enum ParameterValueType {
	ParameterValueTypeInteger,
	ParameterValueTypeFloat,
	ParameterValueTypeBinary,
	ParameterValueTypeString,
	ParameterValueTypeVersion,
	ParameterValueTypeScene,
	ParameterValueTypeGroup,
	ParameterValueTypeUnit,
	ParameterValueTypeUnitSet,
	ParameterValueTypeSceneSet,
}
