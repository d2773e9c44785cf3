package com.talralin.ide.core.ui;

import org.eclipse.swt.widgets.Tree;

/**
 * Decorates the items of the project tree.
 */
public interface INavigatorDecorator
{
	/**
	 * @param tree
	 *            the project tree
	 */
	void addDecorator(Tree tree);
}
