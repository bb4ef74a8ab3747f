/*
 * Wraps a view, and when the field a is an h, hands it a dynamic proxy of i instead of the real
 * kernel. The proxy forwards calls to the real kernel b, but redirects three recorded i methods to
 * b.b(int), b.d() and b.b(boolean). It returns itself from every method whose return type is i.
 * Otherwise, layout params of type SmartRefreshLayout.c_2 pass their a field to the kernel's b.
 */
package com.scwang.smartrefresh.layout.c;

import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.f;
import com.scwang.smartrefresh.layout.a.h;
import com.scwang.smartrefresh.layout.a.i;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class b_2 extends d_2 implements f, InvocationHandler {

    private Method c, d, e;

    private i b;

    public b_2(View view) {
        super(view);
    }

    @Override
    public void a(final i refreshKernel, int fixedHeaderViewId, int fixedFooterViewId) {
        if (a instanceof h) {
            i kernel = (i) Proxy.newProxyInstance(i.class.getClassLoader(), new Class[]{i.class}, this);
            // b is still null, so these three calls only reach invoke to be recorded, in this
            // order, into c, d and e, for each one whose return type is i.
            kernel.a(0);
            kernel.c();
            kernel.a(false);
            // Set only after recording; otherwise the calls above would be forwarded to the kernel
            // instead of recorded.
            this.b = refreshKernel;
            ((h) a).a(kernel, fixedHeaderViewId, fixedFooterViewId);
        } else {
            ViewGroup.LayoutParams lp = a.getLayoutParams();
            if (lp instanceof SmartRefreshLayout.c_2) {
                refreshKernel.b(((SmartRefreshLayout.c_2) lp).a);
            }
        }
    }

    @Override
    public boolean a(boolean enable) {
        if (a instanceof f) {
            return ((f) a).a(enable);
        }
        return false;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object value = null;
        if (b != null) {
            if (method.equals(c)) {
                b.b((int) (Integer) args[0]);
            } else if (method.equals(d)) {
                b.d();
            } else if (method.equals(e)) {
                b.b((boolean) (Boolean) args[0]);
            } else {
                // Any other call goes to the real kernel by reflection with the same arguments.
                value = method.invoke(b, args);
            }
        }
        // 返回类型为 i 的方法返回代理自身, 以便链式调用
        if (method.getReturnType().equals(i.class)) {
            // Recording happens only before b is set and only for methods declared by i. Each call
            // fills the next empty slot in c, d, e order.
            if (b == null && i.class.equals(method.getDeclaringClass())) {
                if (c == null) {
                    c = method;
                } else if (d == null) {
                    d = method;
                } else if (e == null) {
                    e = method;
                }
            }
            value = proxy;
        }
        return value;
    }
}
