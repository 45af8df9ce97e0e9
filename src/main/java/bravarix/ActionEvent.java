package bravarix;

/**
 * An action that happened, as handed to an {@link ActionHandler}.
 */
public final class ActionEvent
{
}
