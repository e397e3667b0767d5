/*
 * Stand-in for the renamed Room build's live query: hands on to ComputableLiveData of
 * android.arch.lifecycle:livedata.
 */
package android.arch.lifecycle;

public abstract class b<T> extends ComputableLiveData<T> {

    @Override
    protected T compute() {
        return c();
    }

    /**
     * Runs the query.
     */
    protected abstract T c();

    /**
     * Runs the query again for the active observers.
     */
    public void b() {
        invalidate();
    }

    public LiveData<T> a() {
        return getLiveData();
    }
}
