/*
 * Implements many callback interfaces in one class that stores an int kind and two captured
 * objects, and forwards each callback to a static method or a service built from those objects.
 * Methods a(), execute(), invoke(Object) and a(q_2, m_2) switch on the kind to choose a target.
 * The other callbacks ignore the kind and use the captured pair directly. The objects are cast to
 * the types each target expects, so a mismatched kind and pair fails only when that callback runs.
 */
package androidx.privacysandbox.ads.adservices.java.internal;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import authapi.AuthProvider;

import authbridge.ResultForwarder;
import authbridge.TokenSource;

import com.applovin.exoplayer2.ac;
import com.applovin.exoplayer2.ak;
import com.applovin.exoplayer2.am;
import com.applovin.exoplayer2.an;
import com.applovin.exoplayer2.h.m_2;
import com.applovin.exoplayer2.l.p_2;
import com.applovin.exoplayer2.m.o_2;
import com.applovin.impl.mediation.debugger.ui.d.d_2;
import com.applovin.impl.privacy.a.c_2;
import com.bumptech.glide.j_2;
import com.chartboost.sdk.impl.y7_2;
import com.chartboost.sdk.impl.y_2;
import com.google.firebase.auth.FirebaseAuth;
import com.my.target.a3_2;
import com.my.target.c5_2;
import com.my.target.e0;
import com.my.target.h3_2;
import com.my.target.i6_2;
import com.my.target.k_2;
import com.my.target.l_2;
import com.my.target.nativeads.NativeAdLoader;
import com.my.target.nativeads.NativeBannerAdLoader;
import com.my.target.o2_2;
import com.my.target.q6_2;
import com.my.target.q_2;
import com.my.target.s2_2;
import com.my.target.va_2;
import com.my.target.w2_2;
import com.my.target.z0_2;
import com.yandex.div.core.expression.ExpressionsRuntimeProvider;
import com.yandex.div.core.view2.Div2View;
import com.yandex.div.core.view2.divs.tabs.DivTabsBinder;
import com.yandex.div.core.view2.errors.ErrorCollector;
import com.yandex.div.evaluable.StoredValueProvider;
import com.yandex.div.internal.widget.tabs.TabTitlesLayoutView;

import coroutines.PendingValue;

import guard.GuardedWork;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicReference;

import listeners.TokenListener;

import metrics.DropReason;

import observers.Signal;
import observers.SignalObserver;

import storage.SqliteEventStore;

import tokens.TokenProvider;
import tokens.TokenResultHandler;

import upload.Uploader;

public final class a_2 implements CallbackToFutureAdapter.Resolver, p_2.a_2, p_2.b, d_2.a_2, c_2.a_2, y7_2.b, GuardedWork,
        SignalObserver, z0_2.a_2, l_2.b, e0.d_2, StoredValueProvider, TabTitlesLayoutView.OnScrollChangedListener {
    // selects which of the captured calls this instance performs
    public final int b;
    /**
     * First captured object; each callback casts it to the receiver or owner type its target
     * needs.
     */
    public final Object c;
    /**
     * Second captured object, passed as the extra argument; its type also depends on the callback
     * and kind.
     */
    public final Object d;

    /**
     * Stores the three values without any checks, so an unexpected kind or a wrongly typed object
     * is only noticed as a ClassCastException inside a callback.
     */
    public a_2(int kind, Object first, Object second) {
        b = kind;
        c = first;
        d = second;
    }

    /**
     * Kind 11 calls y_2.a with the pair; any other kind, for example 3, falls to va_2.a and needs
     * the second object to be a String.
     */
    @Override
    public final void a() {
        int kind = b;
        Object second = d;
        Object first = c;
        switch (kind) {
            case 11:
                y_2.a((y_2) first, (com.chartboost.sdk.internal.Model.a_2) second);
                return;
            default:
                va_2.a((va_2) first, (String) second);
                return;
        }
    }

    /**
     * Ignores the kind and passes the pending value, the second object and the completer to
     * CoroutineAdapterKt.a. The adapter uses the returned object as the future's description.
     */
    @Override
    public final Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        return CoroutineAdapterKt.a((PendingValue) c, d, completer);
    }

    /**
     * Resolves the name through the stored ExpressionsRuntimeProvider, with the stored
     * ErrorCollector as the error sink.
     */
    public final Object b(String name) {
        return ExpressionsRuntimeProvider.b((ExpressionsRuntimeProvider) c, (ErrorCollector) d, name);
    }

    @Override
    public final void c() {
        i6_2.a((i6_2) c, (k_2) d);
    }

    /**
     * Ignores this object's kind and reads the kind of the captured TokenSource instead. Every
     * path ends in the handler built on the captured executor: directly with null, or through the
     * success or failure forwarder.
     */
    public final void d(boolean forceRefresh, TokenListener listener) {
        TokenProvider provider = (TokenProvider) c;
        ScheduledExecutorService executor = (ScheduledExecutorService) d;
        TokenResultHandler handler = new TokenResultHandler(executor, listener, 2);
        TokenSource source = (TokenSource) provider;
        int sourceKind = source.kind;
        AtomicReference providerRef = source.providerRef;
        // Source kind 0 calls j_2.e on the stored reference and then completes with null. Every
        // other kind treats the reference as an AuthProvider.
        switch (sourceKind) {
            case 0:
                j_2.e(providerRef.get());
                handler.complete(null);
                break;
            default:
                {
                    AuthProvider authProvider = (AuthProvider) providerRef.get();
                    // With no provider, the handler still completes with null, so the listener is
                    // not left without a result.
                    if (authProvider != null) {
                        ((FirebaseAuth) authProvider).a(forceRefresh).addOnSuccessListener(new ResultForwarder(handler, 2))
                                .addOnFailureListener(new ResultForwarder(handler, 3));
                        break;
                    }
                    handler.complete(null);
                    break;
                }
        }
    }

    public final void e() {
        DivTabsBinder.b((DivTabsBinder) c, (Div2View) d);
    }

    /**
     * Both branches run as guarded work and return null.
     */
    @Override
    public final Object execute() {
        int kind = b;
        Object second = d;
        Object first = c;
        switch (kind) {
            case 12:
                {
                    Uploader uploader = (Uploader) first;
                    Iterable iterable = (Iterable) second;
                    SqliteEventStore eventStore = (SqliteEventStore) uploader.eventStore;
                    // When there are no ids, no DELETE statement is built or executed.
                    if (iterable.iterator().hasNext()) {
                        String sql = "DELETE FROM events WHERE _id in " + SqliteEventStore.joinIds(iterable);
                        eventStore.getDatabase().compileStatement(sql).execute();
                    }
                    return null;
                }
            // Every kind except 12 treats the second object as a map from key to Integer count. It
            // logs one INVALID_PAYLOD drop record per entry into the metrics store.
            default:
                {
                    Uploader uploader = (Uploader) first;
                    Map map = (Map) second;
                    for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                        // The Integer count is widened to long before it is passed to the record;
                        // for example, 5 becomes 5L.
                        long count = ((Integer) entry.getValue()).intValue();
                        DropReason reason = DropReason.INVALID_PAYLOD;
                        String key = (String) entry.getKey();
                        SqliteEventStore metricsStore = (SqliteEventStore) uploader.metricsStore;
                        metricsStore.perform(new com.applovin.exoplayer2.a.d_2(key, reason, count, 2));
                    }
                    return null;
                }
        }
    }

    /**
     * The first object is cast before the switch, so a wrongly typed first object fails for every
     * kind. Kinds 1, 2, 4, 5, 6 and 7 have their own targets, and any other kind, including 3,
     * reaches h0.
     */
    @Override
    public final void invoke(Object o) {
        int kind = b;
        Object second = d;
        com.applovin.exoplayer2.a.b.a_2 first = (com.applovin.exoplayer2.a.b.a_2) c;
        switch (kind) {
            case 1:
                com.applovin.exoplayer2.a.a_2.v(first, (an.a_2) second, (com.applovin.exoplayer2.a.b) o);
                return;
            case 2:
                com.applovin.exoplayer2.a.a_2.g0(first, (ak) second, (com.applovin.exoplayer2.a.b) o);
                return;
            case 4:
                com.applovin.exoplayer2.a.a_2.W(first, (ac) second, (com.applovin.exoplayer2.a.b) o);
                return;
            case 5:
                com.applovin.exoplayer2.a.a_2.d0(first, (com.applovin.exoplayer2.g.a_2) second,
                        (com.applovin.exoplayer2.a.b) o);
                return;
            case 6:
                com.applovin.exoplayer2.a.a_2.k(first, (am) second, (com.applovin.exoplayer2.a.b) o);
                return;
            case 7:
                com.applovin.exoplayer2.a.a_2.w(first, (o_2) second, (com.applovin.exoplayer2.a.b) o);
                return;
            default:
                com.applovin.exoplayer2.a.a_2.h0(first, (m_2) second, (com.applovin.exoplayer2.a.b) o);
                return;
        }
    }

    @Override
    public final void onClick(com.applovin.impl.mediation.debugger.ui.d.a_2 a_2Var,
            com.applovin.impl.mediation.debugger.ui.d.c_2 c_2Var) {
        com.applovin.impl.mediation.debugger.ui.f.a_2.a((com.applovin.impl.mediation.debugger.ui.f.a_2) c,
                (com.applovin.impl.sdk.n_2) d, a_2Var, c_2Var);
    }

    @Override
    public final void onFlowCompleted(com.applovin.impl.privacy.a.a_2 a_2Var) {
        c_2.e((c_2) c, (c_2.a_2) d, a_2Var);
    }

    /**
     * Kinds 17 and 18 go to the native ad loaders, and kind 19 goes to o2_2. Any other kind goes
     * to w2_2. Each branch narrows the q_2 argument to the subtype its target takes.
     */
    @Override
    public final void a(q_2 q_2Var, com.my.target.m_2 m_2Var) {
        int kind = b;
        Object second = d;
        Object first = c;
        switch (kind) {
            case 17:
                NativeAdLoader.a((NativeAdLoader) first, (l_2) second, (q6_2) q_2Var, m_2Var);
                return;
            case 18:
                NativeBannerAdLoader.a((NativeBannerAdLoader) first, (l_2) second, (q6_2) q_2Var, m_2Var);
                return;
            case 19:
                o2_2.a((o2_2) first, (h3_2) second, (s2_2) q_2Var, m_2Var);
                return;
            default:
                w2_2.a((w2_2) first, (c5_2) second, (a3_2) q_2Var, m_2Var);
                return;
        }
    }

    /**
     * The signal goes to the first observer, then the second; if the first throws, the second is
     * not notified.
     */
    @Override
    public final void onSignal(Signal signal) {
        SignalObserver firstObserver = (SignalObserver) c;
        SignalObserver secondObserver = (SignalObserver) d;
        firstObserver.onSignal(signal);
        secondObserver.onSignal(signal);
    }

    /**
     * Ignores the kind and passes both stored objects, the event object and the extra argument to
     * N.
     */
    @Override
    public final void invoke(Object o, com.applovin.exoplayer2.l.m_2 m_2Var) {
        com.applovin.exoplayer2.a.a_2.N((com.applovin.exoplayer2.a.a_2) c, (an) d, (com.applovin.exoplayer2.a.b) o, m_2Var);
    }
}
