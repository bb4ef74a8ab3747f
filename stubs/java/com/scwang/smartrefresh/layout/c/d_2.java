/*
 * Passes each header or footer call to the held view when that view implements h and is not this
 * object; otherwise calls do nothing, the spinner style is Translate, the finish delay is 0 and
 * horizontal drag is off.
 */
package com.scwang.smartrefresh.layout.c;

import android.view.View;

import com.scwang.smartrefresh.layout.a.h;
import com.scwang.smartrefresh.layout.a.i;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.b.b_2;
import com.scwang.smartrefresh.layout.b.c_2;

/**
 * Stand-in for SmartRefreshLayout 1.x's InternalAbstract (obfuscated c.d), which isn't served: the
 * base of the library's footer wrapper (c/b_2). It holds the wrapped view in a and passes each call
 * on to it when that view is itself a RefreshInternal.
 */
public abstract class d_2 implements h {

    protected View a;

    protected d_2(View view) {
        this.a = view;
    }

    private h wrapped() {
        return a instanceof h && (Object) a != this ? (h) a : null;
    }

    @Override
    public View getView() {
        return a;
    }

    @Override
    public c_2 getSpinnerStyle() {
        h wrapped = wrapped();
        return wrapped != null ? wrapped.getSpinnerStyle() : c_2.Translate;
    }

    @Override
    public void setPrimaryColors(int... colors) {
        h wrapped = wrapped();
        if (wrapped != null) {
            wrapped.setPrimaryColors(colors);
        }
    }

    @Override
    public void a(i kernel, int height, int extendHeight) {
        h wrapped = wrapped();
        if (wrapped != null) {
            wrapped.a(kernel, height, extendHeight);
        }
    }

    @Override
    public void a(float percentX, int offsetX, int offsetMax) {
        h wrapped = wrapped();
        if (wrapped != null) {
            wrapped.a(percentX, offsetX, offsetMax);
        }
    }

    @Override
    public void a(j layout, int height, int extendHeight) {
        h wrapped = wrapped();
        if (wrapped != null) {
            wrapped.a(layout, height, extendHeight);
        }
    }

    @Override
    public void b(j layout, int height, int extendHeight) {
        h wrapped = wrapped();
        if (wrapped != null) {
            wrapped.b(layout, height, extendHeight);
        }
    }

    @Override
    public int a(j layout, boolean success) {
        h wrapped = wrapped();
        return wrapped != null ? wrapped.a(layout, success) : 0;
    }

    @Override
    public boolean a() {
        h wrapped = wrapped();
        return wrapped != null && wrapped.a();
    }

    @Override
    public void a(j layout, b_2 oldState, b_2 newState) {
        h wrapped = wrapped();
        if (wrapped != null) {
            wrapped.a(layout, oldState, newState);
        }
    }
}
