/*
 * A target for a loaded resource: one method receives the resource, the other is called when
 * loading fails.
 */
package unnamed;

import android.graphics.drawable.Drawable;

/** Receives a loaded resource, or a call with the error drawable when loading fails. */
public abstract class mi5<T> {
    public abstract void a(T resource, uq<? super T> animation);

    public abstract void a(Drawable errorDrawable);
}
