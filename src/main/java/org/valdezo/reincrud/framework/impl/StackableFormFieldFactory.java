/*
 * Chains Vaadin form field factories: createField asks each stacked factory in turn and returns
 * the first field any of them produces.
 */
package org.valdezo.reincrud.framework.impl;

import com.vaadin.data.Item;
import com.vaadin.ui.Component;
import com.vaadin.ui.Field;
import com.vaadin.ui.FormFieldFactory;

import java.util.Stack;

public class StackableFormFieldFactory extends Stack<FormFieldFactory> implements FormFieldFactory
{

	private static final long serialVersionUID = 6393406069853097397L;

	@Override
	public Field createField(Item item, Object propertyId, Component uiContext)
	{
		// Iteration follows the underlying Vector order, so the first pushed factory is asked
		// first and the top of the stack last; an empty stack, or no factory giving a field,
		// yields null.
		for(FormFieldFactory factory:this)
		{
			Field field = factory.createField(item, propertyId, uiContext);
			
			if(field != null)
				return field;
		}
		return null;
	}

}
