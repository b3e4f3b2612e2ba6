/*
 * Keeps a registry of typed variable interactions keyed by an alias, all built over one
 * VariableService. Entries are added one at a time, from a config, or from a config list; they are
 * read back by alias through the index operator, and the whole registry can be cleared. Adding
 * under an existing alias replaces the earlier entry. The companion factories also build
 * interactions without a manager: generic variables go through the device's target service, and
 * configured variables go through a VariableService.
 */
package com.gartaria.android.device.device.impl.targetvariable

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.converter.EncoderDecoder
import com.gartaria.android.device.device.api.service.definition.VariableService
import com.gartaria.android.device.device.api.targetvariable.VariableInteraction
import com.gartaria.android.device.device.impl.GartaRiaDevice
import com.gartaria.android.device.device.impl.config.GenericVariable
import com.gartaria.android.device.device.impl.config.VariableConfig

class VariableManager(private val variableService: VariableService) {
  /**
   * Mutable and public, so callers can also change entries directly without going through add or
   * clear.
   */
  var variables: HashMap<String, VariableInteraction<*>> = hashMapOf()

  /**
   * Get a previously added variable interaction
   * @param alias - name of the variable
   * @return VariableInteraction<T>
   * @throws error - when variable does not exist
   */
  @Suppress("UnsafeCast")
  operator fun <T: Any> get(alias: String): VariableInteraction<T> {
    // A missing alias throws kotlin.Error rather than an Exception, so a catch (e: Exception)
    // block does not stop it.
    val interation = variables[alias] ?: throw Error("Variable '${alias}' does not exist")
    // The unchecked cast cannot check T because of type erasure, so a wrong T only fails later,
    // where a value is used as T.
    return interation as VariableInteraction<T>
  }

  /**
   * Add a new typed variable
   * @param alias - internal name
   * @param configVariableId - id of the configured variable
   * @param converter - body converter to decode variable content
   * @return VariableManager
   */
  fun <DataType: Any> add(
    alias: String,
    configVariableId: Int,
    converter: BodyConverter<DataType>
  ): VariableManager {
    // toUInt keeps the bit pattern, so a negative id such as -1 becomes 4294967295.
    variables[alias] = ConfiguredVariableInteraction(
      this.variableService,
      configVariableId.toUInt(),
      converter as EncoderDecoder<DataType, ByteArray>
    )
    // Returning the manager lets add and clear calls be chained.
    return this
  }

  fun add(alias: String, variable: VariableConfig<*>): VariableManager {
    variables[alias] = createFromConfig(variable, variableService)
    return this
  }

  /**
   * Clear all previously defined variables
   * @return VariableManager
   */
  fun clear(): VariableManager {
    variables.clear()
    return this
  }

  /**
   * Each config is registered under its own name, so a later config with the same name replaces an
   * earlier one.
   */
  fun <T> add(variables: List<VariableConfig<*>>) {
    variables.forEach {
      add(it.name, it)
    }
  }

  companion object {
    fun <DataType: Any> createFromGeneric(
      variable: GenericVariable,
      device: GartaRiaDevice,
      converter: EncoderDecoder<DataType, ByteArray>
    ): VariableInteraction<DataType> {
      return GenericVariableInteraction(
        device.service.target,
        variable,
        converter
      ) as VariableInteraction<DataType>
    }

    /**
     * Passes null in place of a converter, so the interaction is typed to ByteArray.
     */
    fun createFromGeneric(
      variable: GenericVariable,
      device: GartaRiaDevice
    ): VariableInteraction<ByteArray> {
      return GenericVariableInteraction<ByteArray>(
        device.service.target,
        variable,
        null
      ) as VariableInteraction<ByteArray>
    }

    /**
     * Uses the device's variable service and then follows the same path as the service overload
     * below.
     */
    fun <DataType: Any> createFromConfig(
      variable: VariableConfig<DataType>,
      device: GartaRiaDevice
    ): VariableInteraction<DataType> = createFromConfig(variable, device.service.variable)

    fun <DataType: Any> createFromConfig(
      variable: VariableConfig<DataType>,
      service: VariableService
    ): VariableInteraction<DataType> = ConfiguredVariableInteraction(
      service,
      variable.id.toUInt(),
      variable.bodyConverter
    )
  }

}
