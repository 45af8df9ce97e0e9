package bravarix;

import org.eclipse.swt.SWT;

/**
 * What a dialog does once one of its buttons closed it: OK saves.
 */
abstract class ActionTask
{
	protected void performSave()
	{
	}

	/** Runs once the dialog closed, whichever button closed it. */
	protected void finish()
	{
	}

	/** @param code the button: {@link SWT#OK} or {@link SWT#CANCEL} */
	public void handleOption(int code)
	{
		if (code == SWT.OK) {
			performSave();
		}
		finish();
	}
}
