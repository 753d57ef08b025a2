/*
 * Empty abstract generic base returned by ObservableBase.toSingle.
 */
package app.reactive;

public abstract class SingleBase<T> {
}
