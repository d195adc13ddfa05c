/*
 * Immutable named UI context; property lookups match its name against context names declared on
 * fields.
 */
package org.valdezo.reincrud.framework.impl;

import org.valdezo.reincrud.framework.IUiContext;

public class UiContext implements IUiContext
{
	
	protected final String name;
	
	public UiContext(String name)
	{
		this.name = name;
	}
	
	@Override
	public String getName()
	{
		return name;
	}

}
