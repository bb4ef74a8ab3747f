/*
 * Five of its methods return j, which allows chained calls; the others return a ViewGroup layout
 * and a boolean.
 */
package com.scwang.smartrefresh.layout.a;

import android.view.ViewGroup;

public interface j {

    j c(boolean enabled);

    j c(int... values);

    j e(boolean enabled);

    j f(int value);

    j g(int value);

    ViewGroup getLayout();

    boolean j();

}
