package cloudconfig.adapter

/**
 * marks a class bound to a cloud config code and type
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class ConfigClass(val configCode: String = "", val type: Int = 0)
