/*
 * Pairs a property description with the alias path that leads to it, and uses the property's UI
 * name as its text.
 */
package org.valdezo.reincrud.framework.impl;

import java.util.LinkedList;

import org.valdezo.reincrud.framework.IPropertyDescription;

/**
 * Tree item used to keep track of the property aliases used in searches
 * 
 */
public class PropertyDescriptionTreeItem {

	protected IPropertyDescription propertyDescription;
	protected LinkedList<String> aliasPath;

	public PropertyDescriptionTreeItem(IPropertyDescription pd, LinkedList<String> aliasPath) {
		this.propertyDescription = pd;
		// The path is copied so that later changes to the caller's list do not alter this item.
		this.aliasPath = (LinkedList<String>) aliasPath.clone();
	}

	@Override
	public String toString() {
		if (propertyDescription == null) {
			return null;
		}
		return propertyDescription.getUiName();
	}

	public IPropertyDescription getPropertyDescription() {
		return propertyDescription;
	}

	public LinkedList<String> getAliasPath() {
		return aliasPath;
	}

}
