// Stand-in for Play Core 1.x (not served by any registry here): only the members SAMIS calls; the app store answers that no update is available.
package com.google.android.play.core.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
