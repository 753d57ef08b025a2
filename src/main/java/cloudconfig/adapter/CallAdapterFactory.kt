/*
 * Defines how a method's return position and annotations become a ParameterHandler, with accepts
 * deciding which annotation a factory handles.
 */
package cloudconfig.adapter

import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import e7.ParameterHandler
import java.lang.reflect.Method
import java.lang.reflect.Type

/**
 * Call adapter factory
 */
interface CallAdapterFactory {
    fun <T> adapt(cloudConfigCtrl: CloudConfigCtrl, method: Method, returnPosition: Int, returnType: Type, annotations: Array<Annotation>, annotation: Annotation): ParameterHandler<T>

    fun accepts(paramAnnotations: Annotation): Boolean
}
