package cloudconfig.adapter

/**
 * config method parameter marker
 */
@MustBeDocumented
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class ParamFlagOne
