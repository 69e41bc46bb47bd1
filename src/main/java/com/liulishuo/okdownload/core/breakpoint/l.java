/*
 * Wraps a k, either built from a listener or given directly, plus a 1500 ms delay b. d, b and a
 * each start with a.f(id), d then passes b to a.e, and c returns the negation of a.a.
 */
package com.liulishuo.okdownload.core.breakpoint;

public class l {
    public final k a;

    // delay in milliseconds passed on when scheduling
    public long b;

    public l(k.a listener) {
        this(new k(listener));
    }

    public l(k fileStore) {
        this.b = 1500L;
        this.a = fileStore;
    }

    public void d(int id) {
        a.f(id);

        a.e(id, b);
    }

    public void b(int id) {
        a.f(id);

        try {
            if (a.a(id)) return;

            a.d(id);
        } finally {
            a.b(id);
        }
    }

    public boolean c(int id) {
        return !a.a(id);
    }

    public void a(int id) {
        a.f(id);

        a.c(id);
    }

}
