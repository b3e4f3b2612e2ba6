/*
 * Keeps BundleInteraction objects under string keys, all sharing the manager's BundleService. Each
 * add stores an entry under the given alias or the bundle's name, replaces any existing entry with
 * that key, and returns the manager for chaining.
 */
package com.gartaria.android.device.device.impl.targetvariable

import com.gartaria.android.device.device.api.service.definition.BundleService
import com.gartaria.android.device.device.impl.config.Bundle

import java.util.HashMap
import java.util.LinkedList

open class BundleManager(private val bundleService: BundleService) {
  var bundles = HashMap<String, BundleInteraction>()

  operator fun get(alias: String): BundleInteraction {
    // A missing alias throws Error rather than returning null.
    return bundles[alias] ?: throw Error("Variable does not exist")
  }

  fun add(alias: String, bundle: Bundle): BundleManager {
    this.bundles[alias] = createFromConfig(bundle, bundleService)
    return this
  }

  fun add(bundle: Bundle): BundleManager {
    this.bundles[bundle.name] = createFromConfig(bundle, bundleService)
    return this
  }

  fun add(alias: String, id: Int): BundleManager {
    // Builds a placeholder bundle from the id alone, with an empty variable list.
    this.bundles[alias] = BundleInteraction(Bundle(id.toUInt(), "unknwon", 100u, LinkedList()), bundleService)
    return this
  }

  fun clear(): BundleManager {
    bundles.clear()
    return this
  }


  companion object {
    fun createFromConfig(bundle: Bundle, service: BundleService): BundleInteraction {
      return BundleInteraction(bundle, service)
    }
  }
}
