/*
 * Pairs an integer index with a name string, compared by both.
 */
package com.zenlator.cgms.entity

data class LanguageEntity(val index: Int, val name: String) {
}
