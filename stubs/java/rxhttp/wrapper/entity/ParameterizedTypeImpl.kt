// Stand-in for RxHttp (rxhttp 2.5.x): a generic type built at run time, e.g.
// ParameterizedTypeImpl[BaseResponse::class.java, mType] for BaseResponse<mType>.
package rxhttp.wrapper.entity

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class ParameterizedTypeImpl private constructor(
    private val rawType: Type,
    private val actualTypeArguments: Array<out Type>
) : ParameterizedType {

    override fun getActualTypeArguments(): Array<Type> = arrayOf(*actualTypeArguments)

    override fun getRawType(): Type = rawType

    override fun getOwnerType(): Type? = null

    override fun equals(other: Any?): Boolean = other is ParameterizedType && rawType == other.rawType &&
            other.ownerType == null && actualTypeArguments.contentEquals(other.actualTypeArguments)

    override fun hashCode(): Int = rawType.hashCode() xor actualTypeArguments.contentHashCode()

    override fun toString(): String =
        rawType.typeName + actualTypeArguments.joinToString(", ", "<", ">") { it.typeName }

    companion object {
        @JvmStatic
        operator fun get(rawType: Type, vararg actualTypeArguments: Type) = ParameterizedTypeImpl(rawType, actualTypeArguments)
    }
}
