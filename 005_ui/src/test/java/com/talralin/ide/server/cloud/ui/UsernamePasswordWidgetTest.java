/*
 * Checks that UsernamePasswordWidget reports an empty or blank user name before it looks at the
 * password, and that the validator set before createControl is called only for edits made once the
 * text fields exist.
 */
package com.talralin.ide.server.cloud.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class UsernamePasswordWidgetTest
{
	@Test
	void userNameIsCheckedBeforePasswordAndTheValidatorHearsOnlyOnceTheFieldsExist()
	{
		Shell shell = new Shell(Display.getDefault());
		try
		{
			// The count sits in an array because the lambda may only change the contents of an
			// effectively final variable.
			int[] calls = { 0 };
			UsernamePasswordWidget widget = new UsernamePasswordWidget();
			widget.setValidator(() -> calls[0]++);
			assertEquals("User name cannot be empty", widget.getErrorMessage());
			assertEquals(0, calls[0]);

			widget.createControl(shell);
			Composite area = (Composite) shell.getChildren()[0];
			Text username = (Text) area.getChildren()[1];
			Text password = (Text) area.getChildren()[3];

			password.setText("secret");
			assertEquals("User name cannot be empty", widget.getErrorMessage());
			username.setText("  ");
			assertEquals("User name cannot be empty", widget.getErrorMessage());
			username.setText("ann");
			assertNull(widget.getErrorMessage());
			password.setText(" ");
			assertEquals("Password cannot be empty", widget.getErrorMessage());
			// Four setText calls give four validator calls, so neither setValidator nor the
			// getErrorMessage call before createControl reached the validator.
			assertEquals(4, calls[0]);
		}
		finally
		{
			shell.dispose();
		}
	}
}
