package com.talralin.ide.core.model;

/**
 * Hears of the changes of a model object.
 */
public interface IModelListener
{
	/**
	 * @param model
	 *            the object that changed
	 */
	void modelChanged(IModifiableObject model);
}
