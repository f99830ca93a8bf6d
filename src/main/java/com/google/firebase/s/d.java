package com.google.firebase.s;

import com.google.firebase.components.n_2;
import com.google.firebase.components.u;

import java.util.Iterator;
import java.util.Set;

/**
 * Joins the registered entries, plus those of the given source, into one string.
 */
public class d implements i_2 {

    private final String a;
    private final e_2 b;

    /* package */ d(Set<g_2> entries, e_2 source) {
        // The registered entries are joined once here, so later changes to the set do not show in
        // a().
        this.a = d(entries);
        this.b = source;
    }

    public static n_2<i_2> b() {
        n_2.b builder = n_2.a(i_2.class);
        builder.b(u.l(g_2.class));
        builder.f(c -> new d(c.d(g_2.class), e_2.a()));
        return builder.d();
    }

    // Writes each entry as "b()/c()", with a space between entries.
    private static String d(Set<g_2> entries) {
        StringBuilder sb = new StringBuilder();
        for (Iterator<g_2> it = entries.iterator(); it.hasNext(); ) {
            g_2 entry = it.next();
            sb.append(entry.b());
            // Entries are separated by single spaces with no trailing space, so two entries
            // written as x/1 and y/2 give "x/1 y/2". An empty set gives "".
            sb.append('/');
            sb.append(entry.c());
            if (it.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }


    @Override
    public String a() {
        // The source is re-read on every call. The space is only added when it has entries.
        if (this.b.b().isEmpty()) {
            return this.a;
        }
        return this.a + " " + d(this.b.b());
    }
}
