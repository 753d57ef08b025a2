/*
 * A single-method callback that receives a nullable Boolean array on change.
 */
package app.preload

fun interface Callback {
    fun onChanged2(datas: BooleanArray?)
}
