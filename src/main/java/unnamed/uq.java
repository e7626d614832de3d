package unnamed;

/** An animation for a loaded resource; none is used. */
public interface uq<T> {
}
