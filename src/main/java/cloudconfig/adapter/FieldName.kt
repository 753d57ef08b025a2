package cloudconfig.adapter

/**
 * param name
 */
@MustBeDocumented
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class FieldName(val fieldName: String = "")
