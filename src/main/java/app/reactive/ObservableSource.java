/*
 * Empty generic marker interface that ObservableBase implements.
 */
package app.reactive;

public interface ObservableSource<T> {
}
