package compat;

import android.view.View;

import h.c_2;

public final class ViewSetup {
    public static void attachListener(View view, c_2 listener) {
        view.setOnApplyWindowInsetsListener(listener);
    }
}
