package com.bridatix.tamaneena;

import android.view.View;

/** One full-screen page: build() creates its views and returns the root. */
public abstract class Screen {
    /**
     * build() must return the root view. onPause and onHide do nothing unless a page overrides
     * them.
     */
    public abstract View build();
    public void onPause() {}
    public void onHide() {}
}
