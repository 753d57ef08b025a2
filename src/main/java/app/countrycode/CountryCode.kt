/*
 * Runtime-retained marker for value parameters, carrying a field name that defaults to
 * "countryCode".
 */
package app.countrycode

@MustBeDocumented
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class CountryCode(val fieldName: String = "countryCode")
