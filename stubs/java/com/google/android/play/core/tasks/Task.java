// Stand-in for Play Core 1.x (not served by any registry here): only the members SAMIS calls; the app store answers that no update is available.
package com.google.android.play.core.tasks;

// An already finished task: a listener is called at once with its result.
public class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        listener.onSuccess(result);
        return this;
    }
}
