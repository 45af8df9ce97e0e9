package bravarix;

/** State of a running origin calculation, kept by the model for its views. */
public final class OriginProgressState {
}
