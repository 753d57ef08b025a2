package cloudconfig.adapter

/**
 * index of a config field
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class FieldIndex(val index: Int = 0)
