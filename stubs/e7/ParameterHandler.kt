package e7

/** Stand-in for the cloud-config SDK's handler of one annotated method parameter; the app only names the type. */
interface ParameterHandler<T>
