/*
 * Pairs a Bundle configuration with a list of VariableData values, and addVariable appends and
 * returns this for chaining. The one-argument constructor starts from an empty LinkedList. The
 * two-argument constructor keeps the caller's list itself, so later additions land in that list.
 */
package com.gartaria.android.device.device.impl.model;

import com.gartaria.android.device.device.impl.config.Bundle;

import java.util.LinkedList;
import java.util.List;

public class BundleData {
    private final Bundle         bundleConfig;
    private final List<VariableData<?>>  variables;

    public BundleData(Bundle bundleConfig) {
        this.bundleConfig = bundleConfig;
        this.variables = new LinkedList<>();
    }

    public BundleData(Bundle bundleConfig, List<VariableData<?>> variables) {
        this.bundleConfig = bundleConfig;
        this.variables = variables;
    }

    public <T> BundleData addVariable(VariableData<T> data) {
        variables.add(data);
        return this;
    }

    public Bundle getBundleConfig() {
        return bundleConfig;
    }

    /**
     * Returns the live list, so changes made by the caller affect this object.
     */
    public List<VariableData<?>> getVariables() {
        return variables;
    }

    @Override
    public String toString() {
        return "BundleData{" +
                "bundleConfig=" + bundleConfig +
                ", variables=" + variables +
                '}';
    }
}
