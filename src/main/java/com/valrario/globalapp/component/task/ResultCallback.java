package com.valrario.globalapp.component.task;

/**
 * Hears the result of a background task, on the main thread.
 */
public interface ResultCallback<T> {

    void onResult(T result);
}
