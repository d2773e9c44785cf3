package com.talralin.ide.core.ui.widgets;

import com.talralin.ide.professional.air.IValidator;

/**
 * A widget that validates its input and tells a validator.
 */
public interface IValidatedWidget
{
	/**
	 * @return the message of the first failed check, or null
	 */
	String getErrorMessage();

	/**
	 * @param validator
	 *            called after each change of the input
	 */
	void setValidator(IValidator validator);
}
