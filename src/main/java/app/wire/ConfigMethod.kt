/*
 * Turns a reflected interface method into a ConfigMethod by reading its annotations. The Builder
 * resolves the config id and nonull flag from a CloudConfig annotation, or else from the declaring
 * class through configCtrl. It then reconciles the config type on the object configCtrl.e0 returns
 * for that id, and builds one ParameterHandler per parameter from that parameter's single
 * recognized annotation. parseConfigKey must run before parseParameters, because the nonull flag
 * it finds decides whether a Default-handled parameter is required. Factory.create is the entry
 * point, and most parameter errors are thrown as the exceptions HttpUtils.parameterError builds.
 */
package app.wire

import cloudconfig.adapter.CloudConfig
import cloudconfig.adapter.FieldName
import cloudconfig.adapter.ParamFlagOne
import cloudconfig.adapter.ParamFlagThree
import cloudconfig.adapter.ParamFlagTwo
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import handler.ParameterHandler
import utils.HttpUtils
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Holds the resolved config id, the source method and handlers indexed by parameter position; the
 * private constructor means instances come only from Builder.
 */
class ConfigMethod private constructor(
    val configId: String,
    private val method: Method,
    val parameterHandlers: Array<ParameterHandler<Any>?>?
) {


    /**
     * Reads the method's annotations and generic parameter types once at construction; build then
     * fills handlers as a side effect before wrapping them in a ConfigMethod.
     */
    class Builder(private val configCtrl: CloudConfigCtrl, private val method: Method) {
        private var handlers: Array<ParameterHandler<Any>?>? = null
        private val methodAnnotations: Array<Annotation> = method.annotations
        private val parameterAnnotations: Array<Array<Annotation>> = method.parameterAnnotations
        /**
         * If reading the generic parameter types throws, an empty array is used, and
         * parseParameters then parses nothing and leaves every handler slot null.
         */
        private val parameterTypes = try {
            method.genericParameterTypes
        } catch (e: Exception) {
            arrayOf<Type>()
        }

        fun build(): ConfigMethod {
            val method = parseConfigKey()
            val configId = method.first
            val nonull = method.second
            parseParameters(nonull)
            return ConfigMethod(
                configId,
                this.method,
                handlers
            )
        }

        /**
         * 解析key
         */
        private fun parseConfigKey(): Pair<String, Boolean> {
            // A configType of -1 marks that no CloudConfig annotation was seen; finding one sets
            // it to 0.
            var configId = ""
            var nonull = false
            var configType = -1
            for (a in methodAnnotations) {
                if (a is CloudConfig) {
                    // A second CloudConfig annotation is reported only when an earlier one already
                    // set a non-blank id.
                    if (!configId.isBlank()) {
                        HttpUtils.invalidNullable(method, "unsupport duplicate Key annotation")
                    }
                    configId = a.configId
                    nonull = a.nonull
                    configType = 0
                }
            }
            // Without an annotated id, the first element of the pair configCtrl.I returns for the
            // declaring class is used; if that is blank too, the method is rejected below.
            if (configId.isBlank()) {
                val interfaceClass = method.declaringClass
                configId = configCtrl.I(interfaceClass).first
            }
            if (configId.isBlank()) {
                throw IllegalArgumentException("Key method annotation is required.")
            }

            val traceInstaller = configCtrl.e0(configId)

            // Only when no CloudConfig annotation was found does the type come from the second
            // element of that same pair.
            if (configType == -1) {
                val cls = method.declaringClass
                configType = configCtrl.I(cls).second
            }

            // A trace type of 0 gets filled in: a configType of 2 sets it to 2, while 0 or less
            // (including the 0 a CloudConfig annotation sets) sets it to 1 and logs a warning. A
            // non-zero trace type is never overwritten; for example, trace 3 against configType 2
            // only logs a mismatch warning.
            if (traceInstaller.configType == 0) {
                if (configType > 0) {
                    traceInstaller.configType = configType
                } else {
                    traceInstaller.configType = 1
                    configCtrl.G().warn(
                        "MethodParams",
                        "ConfigType类型未设置!....请检查Type类型参数设置! "
                    )
                }
            } else {
                if (traceInstaller.configType != configType) {
                    configCtrl.G().warn(
                        "MethodParams",
                        "@Config注解设置Type与Trace中的type类型不一致." +
                                "ConfigTrace configType：" + traceInstaller.configType + "  Config configType：" + configType
                    )
                }
            }
            return Pair(configId, nonull)
        }

        /**
         * 解析参数
         */
        private fun parseParameters(nonull: Boolean) {
            // One slot per parameter, sized from the annotation array so indices line up with
            // parameterTypes.
            val parameterCount = parameterAnnotations.size
            handlers = arrayOfNulls<ParameterHandler<Any>>(parameterCount)

            var defaultAnnotation: ParameterHandler<Any>? = null
            for (p in 0 until parameterCount) {
                // The local copy lets the compiler smart-cast the nullable field to non-null.
                val handlers = handlers
                if (handlers != null && parameterTypes.isNotEmpty()) {
                    val parameterType: Type = parameterTypes[p]
                    handlers[p] = parseParameter(p, parameterType, parameterAnnotations[p])
                    // Only one parameter may resolve to a Default handler (from ParamFlagOne); it
                    // is remembered for the nonull check below.
                    if (handlers[p] is ParameterHandler.Default) {
                        if (defaultAnnotation != null) {
                            HttpUtils.invalidNullable(method, "unspport duplicate default annotation")
                        }
                        defaultAnnotation = handlers[p]
                    }
                }
            }
            //注解了default key null的检测
            if (nonull && defaultAnnotation == null) {
                HttpUtils.invalidNullable(method, "you must annotate at least one param with @Default if you want a default value")
            }
        }

        /**
         * Each parameter needs exactly one annotation that maps to a handler. Annotations that map
         * to null are skipped, so two recognized annotations fail, and so does none.
         */
        private fun parseParameter(
            p: Int, parameterType: Type, annotations: Array<Annotation>
        ): ParameterHandler<Any> {
            var result: ParameterHandler<Any>? = null
            if (annotations.isNotEmpty()) {
                for (annotation in annotations) {
                    val annotationAction = parseParameterAnnotation(
                        p, parameterType, annotations, annotation
                    )

                    if (annotationAction == null) {
                        continue
                    }

                    if (result != null) {
                        throw HttpUtils.parameterError(method, p, "Multiple annotations found, only one allowed.")
                    }

                    result = annotationAction
                }
            }

            if (result == null) {
                throw HttpUtils.parameterError(method, p, "No annotation found.")
            }

            return result
        }

        private fun parseParameterAnnotation(
            p: Int,
            parameterType: Type,
            annotations: Array<Annotation>,
            annotation: Annotation
        ): ParameterHandler<Any>? {
            // The four known annotation types map to built-in handlers after type checks; any
            // other annotation goes to configCtrl.V, and a null result from it makes
            // parseParameter skip that annotation.
            return when (annotation) {

                is ParamFlagOne -> {
                    checkParameterType(p, parameterType)
                    ParameterHandler.Default(this.method, p)
                }
                is FieldName -> {
                    checkParameterType(p, parameterType)
                    ParameterHandler.Field(this.method, p, annotation.fieldName)
                }
                is ParamFlagThree -> {
                    checkQueryMap(p, parameterType)
                    ParameterHandler.QueryMap(this.method, p)
                }
                is ParamFlagTwo -> {
                    checkQueryMap(p, parameterType)
                    ParameterHandler.QueryLike(this.method, p)
                }
                else -> {
                    configCtrl.V(
                        this.method,
                        p,
                        parameterType,
                        annotations,
                        annotation
                    )
                }
            }
        }

        /**
         * Requires a fully resolved type whose raw class is a Map and whose Map supertype is
         * parameterized with String keys. For example, Map<String, Int> passes, a raw Map fails
         * the generic check and Map<Int, String> fails the key check.
         */
        private fun checkQueryMap(p: Int, parameterType: Type) {
            checkParameterType(p, parameterType)

            val rawParameterType = HttpUtils.getRawType(parameterType)
            if (!Map::class.java.isAssignableFrom(
                    rawParameterType
                )
            ) {
                throw HttpUtils.parameterError(
                    method, p,
                    "@QueryMap or @QueryLike parameter type must be Map."
                )
            }
            val mapType = Types.getSupertype(
                parameterType,
                rawParameterType,
                Map::class.java
            )
            if (mapType !is ParameterizedType) {
                throw HttpUtils.parameterError(
                    method, p,
                    "Map must include generic types (e.g., Map<String, String>)"
                )
            }
            val keyType = mapType
            // Index 0 selects the key type argument of the Map.
            val keyClass = HttpUtils.getParameterUpperBound(0, keyType)
            if (String::class.java != keyClass) {
                throw HttpUtils.parameterError(
                    method, p,
                    "@QueryMap or @QueryLike keys must be of type String: $keyClass"
                )
            }

        }

        /**
         * Rejects types that contain type variables or wildcards, such as List<T> or Map<String,
         * ?>.
         */
        private fun checkParameterType(p: Int, parameterType: Type) {
            if (HttpUtils.hasUnresolvableType(parameterType)) {
                throw HttpUtils.parameterError(
                    method, p,
                    "Parameter type must not include a type variable or wildcard: %s", parameterType
                )
            }
        }
    }
    companion object Factory {
        /**
         * Builds the ConfigMethod for one method in a single call.
         */
        fun create(configCtrl: CloudConfigCtrl, method: Method): ConfigMethod {
            return Builder(configCtrl, method).build()
        }
    }
}
