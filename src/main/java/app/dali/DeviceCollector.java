/*
 * Filters units during a full scan, keeping each unit for which visitUnit on its DALI bus returns
 * 1. A null unit passes without being added.
 */
package app.dali;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import app.model.Unit;

public final class DeviceCollector implements Predicate
{
	public final List target;
	public final DaliFullScanTask owner;
	
	public DeviceCollector(DaliFullScanTask owner, ArrayList target)
	{
		this.owner= owner;
		this.target= target;
	}

	@Override
	public final boolean test(Object u) 
	{
		Unit unit= (Unit) u;
		final DaliFullScanTask owner= this.owner;
		
		if (unit == null) {
			return true;
		}
		int c= owner.visitUnit(unit, unit.getDaliBus());
		if (c != 1) {
			return false;
		}
		target.add(unit);
		return true;
	}
}
