package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A command of the user interface with an id, a text, an accelerator and an enabled state. {@link #run()} executes
 * it through its one hook, {@link #execute()}; buttons and menu items follow its changes.
 */
public abstract class Action
{
	@Nullable
	private ActionId id;
	private String text = "";
	@Nullable
	private Accelerator accelerator;
	/**
	 * Actions start enabled.
	 */
	private boolean enabled = true;
	private final List<Runnable> changeListeners = new ArrayList<>();

	protected Action()
	{
	}

	/** What the action does. */
	protected void execute()
	{
	}

	/** Executes the action unless it is disabled. */
	public final void run()
	{
		// This asks the overridable isEnabled(), not just the flag set by setEnabled.
		if (isEnabled()) {
			execute();
		}
	}

	@Nullable
	public ActionId getId()
	{
		return id;
	}

	/**
	 * Changing the id tells no listener; only text, accelerator and enabled state do.
	 */
	public void setActionId(@Nullable ActionId id)
	{
		this.id = id;
	}

	@NotNull
	public String getText()
	{
		return text;
	}

	public void setText(@NotNull String text)
	{
		this.text = text;
		fireChanged();
	}

	@Nullable
	public Accelerator getAccelerator()
	{
		return accelerator;
	}

	public void setAccelerator(@Nullable Accelerator accelerator)
	{
		this.accelerator = accelerator;
		fireChanged();
	}

	protected boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
		fireChanged();
	}

	/** Told of each change of text, accelerator or enabled state. */
	public void addChangeListener(@NotNull Runnable listener)
	{
		changeListeners.add(listener);
	}

	private void fireChanged()
	{
		// Listeners are called on a copy, so one may add listeners during the call.
		for (Runnable listener : new ArrayList<>(changeListeners)) {
			listener.run();
		}
	}
}
