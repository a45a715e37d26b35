// Stand-in for Play Core's in-app review, which no registry here serves in this form: no store is
// reached, and the flow completes showing nothing, as the store does when it shows no prompt.
package com.google.android.play.core.tasks;

/** A task that is already complete and successful when it is handed out. */
public class Task<T> {
    private final T result;

    private Task(T result) {
        this.result = result;
    }

    public static <T> Task<T> completed(T result) {
        return new Task<>(result);
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    public boolean isSuccessful() {
        return true;
    }

    public T getResult() {
        return result;
    }
}
