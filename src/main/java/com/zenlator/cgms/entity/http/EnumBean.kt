package com.zenlator.cgms.entity.http

/**
 * One entry of a dictionary (gender, diabetes type, exercise intensity): {"index":1,"name":"..."}.
 * Option pickers show its toString, the name.
 */
class EnumBean(val index: Int, val name: String) {
    override fun toString(): String = name
}
