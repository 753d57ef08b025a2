package annotations

/** A field written into an event's properties (EventJsonBuilder.injectAnnotatedFields), under [value] or its own name. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class JsonFieldAlias(val value: String = "")
