package cloudconfig.adapter

/**
 * marks a config method with its config id
 */
@MustBeDocumented
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class ConfigMethod(val configId: String = "", val nonull: Boolean = false)
