/*
 * Data class holding one mutable Int offset that defaults to 0.
 */
package com.gartaria.android.core.kaitai

data class FunctionCrc32Param(var offset: Int = 0)
