package bravarix;

import org.eclipse.swt.SWT;

/**
 * What a dialog does once one of its buttons closed it: OK saves.
 */
abstract class ActionTask
{
	/** What OK does: by default, the task's one job. */
	protected void performSave()
	{
		execute();
	}

	protected void execute()
	{
	}

	/** Runs once the dialog closed, whichever button closed it. */
	protected void finish()
	{
	}

	/** @param code the button: {@link SWT#OK} or {@link SWT#CANCEL} */
	public void handleOption(int code)
	{
		// Only OK saves; any other code, Cancel included, goes straight to finish().
		if (code == SWT.OK) {
			performSave();
		}
		// finish() runs after performSave(), whichever button closed the dialog.
		finish();
	}
}
