/*
 * Empty abstract generic base that ObservableBase.toMaybe returns.
 */
package app.reactive;

public abstract class MaybeBase<T> {
}
