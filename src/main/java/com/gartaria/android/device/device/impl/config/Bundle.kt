/*
 * Holds an id, name and datalogPeriod with a list of variable configurations. The constructor
 * keeps the caller's list rather than a copy, so add and clear change that list in place and
 * return the same bundle so calls can be chained.
 */
package com.gartaria.android.device.device.impl.config

import org.apache.commons.collections4.CollectionUtils
import org.apache.commons.collections4.Predicate

open class Bundle {
    var id: UInt
    lateinit var name: String
    var datalogPeriod: UInt = 0u
    lateinit var variables: MutableList<VariableConfig<*>>


    constructor(id: UInt, name: String, datalogPeriod: UInt = 0u, variables: MutableList<VariableConfig<*>> = ArrayList()) {
        this.id = id
        this.name = name
        this.datalogPeriod = datalogPeriod
        this.variables = variables
    }

    fun add(variable: VariableConfig<*>): Bundle {
        this.variables.add(variable)
        return this
    }

    fun clear(): Bundle {
        this.variables.clear()
        return this
    }

    /**
     * Linear search that returns the first entry whose id, as UInt, equals variableId, or null if
     * none does; with duplicate ids the later entries are never returned.
     */
    fun getVariableById(variableId: UInt): VariableConfig<*>? {
        return CollectionUtils.find(variables, object : Predicate<VariableConfig<*>> {
            override fun evaluate(variable: VariableConfig<*>): Boolean {
                return variableId == variable.id.toUInt()
            }
        })
    }

    override fun toString(): String {
        return "Bundle{" +
                "id=" + id +
                ", name='" + name + '\''.toString() +
                ", datalogPeriod=" + datalogPeriod +
                ", variables=" + variables +
                '}'.toString()
    }
}
