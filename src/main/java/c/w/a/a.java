package c.w.a;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base adapter that supplies the pages shown by a ViewPager.
 */
public abstract class a {
    /**
     * Single observer slot kept apart from the observable below. Assigning it replaces any earlier
     * observer.
     */
    public DataSetObserver b;
    /**
     * Final, so every registration goes to this one observable for the adapter's whole lifetime.
     */
    public final DataSetObservable a_4 = new DataSetObservable();

    /**
     * Removes the page object at the given position from the container.
     */
    public abstract void a(ViewGroup container, int position, Object object);

    public abstract void b(ViewGroup container);

    /**
     * Returns the number of pages.
     */
    public abstract int c();

    /**
     * Creates the page object for the given position.
     */
    public abstract Object d(ViewGroup container, int position);

    /**
     * Tells whether the view belongs to the given page object.
     */
    public abstract boolean e(View view, Object object);

    /**
     * Restores state previously returned by {@link #g()}.
     */
    public abstract void f(Parcelable state, ClassLoader loader);

    /**
     * Saves the adapter's state.
     */
    public abstract Parcelable g();

    public abstract void h(ViewGroup container, int position, Object object);

    public abstract void i(ViewGroup container);
}
