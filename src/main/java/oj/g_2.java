/*
 * Gathers static entry points that each pass their arguments unchanged to one static method in
 * another class of package oj and return that method's result, adding no checks, state or logic of
 * their own. Several targets serve more than one entry point here: k_2 backs a, b and f; h_2 backs
 * c, l and m; j_2 backs d and e; o_2 backs n and q; q_2 backs o and p. Every method whose last
 * parameter is named continuation declares Object as its return type rather than a typed value.
 */
package oj;

public final class g_2 {
    public static final <T> e_2<T> a(e_2<? extends T> source, int capacity, nj.a_2 bufferOverflow) {
        return k_2.a(source, capacity, bufferOverflow);
    }

    /**
     * Raw-typed counterpart of a that also hands mask and marker through untouched, so what they
     * mean is decided wholly inside k_2.b.
     */
    public static e_2 b(e_2 source, int capacity, nj.a_2 bufferOverflow, int mask, Object marker) {
        return k_2.b(source, capacity, bufferOverflow, mask, marker);
    }

    public static final <T> e_2<T> c(cj.p_2<? super nj.q_2<? super T>, ? super si.f_2<? super ni.e0_2>, ? extends Object> suspendFunction2) {
        return h_2.a(suspendFunction2);
    }

    public static final Object d(e_2<?> source, si.f_2<? super ni.e0_2> continuation) {
        return j_2.a(source, continuation);
    }

    public static final <T> Object e(e_2<? extends T> source, cj.p_2<? super T, ? super si.f_2<? super ni.e0_2>, ? extends Object> suspendFunction2, si.f_2<? super ni.e0_2> continuation) {
        return j_2.b(source, suspendFunction2, continuation);
    }

    public static final <T> e_2<T> f(e_2<? extends T> source) {
        return k_2.c(source);
    }

    public static final <T> e_2<T> g(e_2<? extends T> source) {
        return l_2.a(source);
    }

    public static final <T> e_2<T> h(e_2<? extends T> source, cj.p_2<? super T, ? super si.f_2<? super Boolean>, ? extends Object> suspendFunction2) {
        return n_2.a(source, suspendFunction2);
    }

    public static final <T> Object i(f_2<? super T> collector, nj.s_2<? extends T> receiveChannel, si.f_2<? super ni.e0_2> continuation) {
        return i_2.b(collector, receiveChannel, continuation);
    }

    /**
     * The only forwarder here that returns nothing, so the call matters solely for what m_2.a does
     * with collector.
     */
    public static final void j(f_2<?> collector) {
        m_2.a(collector);
    }

    public static final <T> Object k(e_2<? extends T> source, cj.p_2<? super T, ? super si.f_2<? super Boolean>, ? extends Object> suspendFunction2, si.f_2<? super T> continuation) {
        return p_2.a(source, suspendFunction2, continuation);
    }

    public static final <T> e_2<T> l(cj.p_2<? super f_2<? super T>, ? super si.f_2<? super ni.e0_2>, ? extends Object> suspendFunction2) {
        return h_2.b(suspendFunction2);
    }

    public static final <T> e_2<T> m(T value) {
        return h_2.c(value);
    }

    public static final <T, R> e_2<R> n(e_2<? extends T> source, cj.p_2<? super T, ? super si.f_2<? super R>, ? extends Object> suspendFunction2) {
        return o_2.a(source, suspendFunction2);
    }

    /**
     * Takes a scope, a strategy and a count besides the source; o and p both go to q_2, but o
     * returns a w_2 directly while p takes a continuation and returns Object.
     */
    public static final <T> w_2<T> o(e_2<? extends T> source, lj.l0_2 coroutineScope, c0_2 strategy, int count) {
        return q_2.d(source, coroutineScope, strategy, count);
    }

    public static final <T> Object p(e_2<? extends T> source, lj.l0_2 coroutineScope, si.f_2<? super g0_2<? extends T>> continuation) {
        return q_2.e(source, coroutineScope, continuation);
    }

    public static final <T, R> e_2<R> q(e_2<? extends T> source, cj.q_2<? super f_2<? super R>, ? super T, ? super si.f_2<? super ni.e0_2>, ? extends Object> transform) {
        return o_2.b(source, transform);
    }
}
