// Stand-in for Play Core 1.x (not served by any registry here): only the members SAMIS calls; the app store answers that no update is available.
package com.google.android.play.core.install.model;

public final class UpdateAvailability {
    public static final int UPDATE_NOT_AVAILABLE = 1;
    public static final int UPDATE_AVAILABLE = 2;

    private UpdateAvailability() {
    }
}
