/*
 * Converts this observable into other reactive base types by wrapping it in an adapter and
 * returning whatever the matching AssemblyHooks callback gives back.
 */
package app.reactive;

import app.flowable.FlowableOnBackpressureError;
import app.flowable.ObservableToFlowable;
import app.observable.ObservableToCompletable;
import app.observable.ObservableToMaybe;
import app.observable.ObservableToSingle;
import app.plugins.AssemblyHooks;

public abstract class ObservableBase<T> implements ObservableSource<T> {
    public final CompletableBase toCompletable() {
        return AssemblyHooks.onCompletableAssembly(new ObservableToCompletable<>(this));
    }

    public final MaybeBase<T> toMaybe() {
        return AssemblyHooks.onMaybeAssembly(new ObservableToMaybe<>(this));
    }

    public final SingleBase<T> toSingle() {
        return AssemblyHooks.onSingleAssembly(new ObservableToSingle<>(this, null));
    }

    /**
     * DROP and LATEST reuse FlowableBase operators that apply the hook themselves. MISSING returns
     * the adapter unhooked, and ERROR is hooked here. Every other constant buffers with the
     * default size, and a null strategy throws NullPointerException at the switch.
     */
    public final FlowableBase<T> toFlowable(BackpressureStrategy strategy) {
        FlowableBase<T> flowable = new ObservableToFlowable<>(this);
        switch (strategy) {
            case DROP: return flowable.onBackpressureDrop();
            case LATEST: return flowable.onBackpressureLatest();
            case MISSING: return flowable;
            case ERROR: return AssemblyHooks.onFlowableAssembly(new FlowableOnBackpressureError<>(flowable));
            default: return flowable.buffer();
        }
    }
}
