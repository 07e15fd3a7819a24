/*
 * Wraps the dateLastWeek property of one TrendsFragmentV2 instance as a mutable property
 * reference. get and set read and write the field directly, while name, owner and signature
 * describe it as a TrendsFragmentV2 property with a Date getter.
 */
package com.zenlator.cgms.fragment

import java.util.Date
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class DateLastWeekReference(receiver: TrendsFragmentV2) :
    MutablePropertyReference0(receiver) {
    public override fun get(): Any {
        return (this.receiver as TrendsFragmentV2).dateLastWeek
    }

    /**
     * The cast throws if the value is null or not a Date.
     */
    public override fun set(value: Any?) {
        (this.receiver as TrendsFragmentV2).dateLastWeek = value as Date
    }

    public override val name: String
        get() {
            return "dateLastWeek"
        }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(TrendsFragmentV2::class.java)
    }

    override fun getSignature(): String {
        return "getDateLastWeek()Ljava/util/Date;"
    }
}
