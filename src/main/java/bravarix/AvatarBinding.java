/*
 * Connects one control to an AvatarCache. Construction adds the binding to the cache's bindings
 * set, and a dispose listener removes it again. requestIcon hands emails to the cache, and the
 * cache calls applyIcon back on the UI thread. currentEmail remembers the last requested email so
 * that a cache purge can ask for it again.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AvatarBinding {
	@NotNull
	private final Control control;
	private final AvatarIconConsumer consumer;
	private @Nullable String currentEmail;
	
	/*package*/ final AvatarCache owner;
	
	protected AvatarBinding(final AvatarCache owner, final @NotNull Control control, final AvatarIconConsumer consumer) {
		this.owner = owner;
		this.control = control;
		this.consumer = consumer;
		owner.bindings.add(this);
		control.addListener(SWT.Dispose, event -> owner.bindings.remove(AvatarBinding.this));
	}
	
	public void requestIcon(final @Nullable String email) {
		owner.scheduleIcon(email, this);
	}
	
	/*package*/ final void applyIcon(final @NotNull AvatarIcon icon, final boolean updateCurrentEmail) {
		if (control.isDisposed()) {
			return;
		}
		if (updateCurrentEmail) {
			currentEmail = icon.email;
		}
		consumer.consume(icon);
	}

	/*package*/ static String getCurrentEmail(final AvatarBinding binding) {
		return binding.currentEmail;
	}
	
}
