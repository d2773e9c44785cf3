/*
 * Declares a single no-argument validate hook with no result or checked exceptions.
 */
package com.talralin.ide.professional.air;

public interface IValidator {

	public abstract void validate();

}
