/*
 * Routes breakpoint-store calls between the SQLite-backed store b and the h and e taken from it.
 * For an id that the l helper a reports through a.c, reads and writes go to d; otherwise they go
 * to b, and many lookups pass straight to b. Completion, removal and k calls also update a. g and
 * o work through c, with o running g for each id inside one database transaction.
 */
package com.liulishuo.okdownload.core.breakpoint;

import android.database.sqlite.SQLiteDatabase;

import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.exception.SQLiteException;

import java.io.IOException;
import java.util.List;

public class j implements h, k.a {

    public final h d;
    public final BreakpointStoreOnSQLite b;
    public final e c;
    public final l a;

    public j(BreakpointStoreOnSQLite sqliteStore) {
        // a is built first and is handed this, so the k inside the l helper gets this object as
        // its k.a listener.
        a = new l(this);

        this.b = sqliteStore;
        d = sqliteStore.b;
        c = sqliteStore.a;
    }

    @Override
    public c a(com.liulishuo.okdownload.c task, c fileCreateInfo) {
        return b.a(task, fileCreateInfo);
    }

    @Override
    public boolean b(int id) {
        return b.b(id);
    }


    @Override
    public boolean c(c info) throws SQLiteException {
        if (a.c(info.i())) {
            return d.c(info);
        }

        return b.c(info);
    }

    @Override
    public c d(com.liulishuo.okdownload.c task) throws SQLiteException {
        if (a.c(task.c())) {
            return d.d(task);
        }

        return b.d(task);
    }

    @Override
    public c f(int id) {
        return null;
    }

    @Override
    public void g(int id) throws SQLiteException {
        c.h(id);
        // After c.h(id), the entry from d is passed to c.a only when it has a non-null g() and a
        // positive k(); otherwise nothing is written back.
        final c fileStoreInfo = d.get(id);
        if (fileStoreInfo != null && fileStoreInfo.g() != null && fileStoreInfo.k() > 0) {
            c.a(fileStoreInfo);
        }
    }

    @Override
    public void e(c info, int blockIndex, long offset) throws IOException {
        if (a.c(info.i())) {
            d.e(info, blockIndex, offset);
        } else {
            b.e(info, blockIndex, offset);
        }
    }

    @Override
    public c get(int id) {
        return b.get(id);
    }

    @Override
    public boolean h(int id) {
        return b.h(id);
    }

    @Override
    public boolean i() {
        return false;
    }

    @Override
    public int j(com.liulishuo.okdownload.c task) {
        return b.j(task);
    }

    @Override
    public void k(int id) {
        b.k(id);
        a.d(id);
    }

    @Override
    public void l(int id) {
        // file store delete just #remove.
        // sqlite delete here.
        c.h(id);

    }

    @Override
    public boolean m(int id) {
        return b.m(id);
    }

    @Override
    public void n(int id, EndCause cause, Exception realCause) {
        d.n(id, cause, realCause);

        // Only EndCause.COMPLETED goes to a.a; every other cause goes through a.b.
        if (cause == EndCause.COMPLETED) {
            a.a(id);
        } else {
            a.b(id);
        }
    }

    @Override
    public void o(List ids) throws SQLiteException {
        final SQLiteDatabase database = c.getWritableDatabase();
        database.beginTransaction();
        try {
            // If any g call throws, setTransactionSuccessful is skipped and endTransaction then
            // rolls the transaction back instead of committing it.
            for (Integer id : (List<Integer>) ids) {
                g(id);
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public String p(String url) {
        return b.p(url);
    }

    @Override
    public void remove(int id) {
        d.remove(id);
        a.a(id);
    }
}
