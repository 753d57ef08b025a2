package callback

import kotlinx.coroutines.DisposableHandle as Disposable

/**
 *
 * The observer encapsulates the callback. It's responsible for handling errors.
 */
class SafeObserver<T>(
    private val subscriber: (T) -> Unit, private val errorHandler: ((Throwable) -> Unit)?
) : Observer<T> {
    /**
     * Null until setDisposable is called; onNext and onError then skip disposing.
     */
    private var disposable: Disposable? = null

    /**
     * Set disposable.
     *
     * @param disposable To observer the disposable.
     */
    fun setDisposable(disposable: Disposable) {
        this.disposable = disposable
    }

    fun onNext(t: T) {
        subscriber.invoke(t)

        // 此时中断后面调用。订阅者只接受第一个通知
        disposable?.dispose()
    }

    /**
     * With no errorHandler the error is dropped, but disposal still happens.
     */
    override fun onError(throwable: Throwable) {
        errorHandler?.invoke(throwable)
        disposable?.dispose()
    }

    override fun invoke(t: T) {
        onNext(t)
    }
}
