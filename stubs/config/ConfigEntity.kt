package config

/** Stand-in for the cloud-config SDK's annotation that marks a class as the entity of a config. */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class ConfigEntity
