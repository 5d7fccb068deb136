/*
 * Stand-in for Google Play services' Task (the location service lives in the device's Play
 * services app, which no host here has). A task here has succeeded when it is made, so a success
 * listener runs at once, on the caller's thread, and a failure listener never runs.
 */
package com.google.android.gms.tasks;

public class Task<TResult> {
    private final TResult result;

    private Task(TResult result) {
        this.result = result;
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result);
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        listener.onSuccess(result);
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return this;
    }
}
