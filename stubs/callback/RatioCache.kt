package callback

/** Stand-in for the HTTP SDK's cache of sampling ratios; the app only names the type. */
interface RatioCache<T>
