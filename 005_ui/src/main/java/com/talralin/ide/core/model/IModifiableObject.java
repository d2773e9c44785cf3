package com.talralin.ide.core.model;

/**
 * A model object whose changes are told to its listeners.
 */
public interface IModifiableObject
{
	/**
	 * @param listener
	 *            told of every change of this object
	 */
	void addListener(IModelListener listener);

	/**
	 * @param listener
	 */
	void removeListener(IModelListener listener);
}
