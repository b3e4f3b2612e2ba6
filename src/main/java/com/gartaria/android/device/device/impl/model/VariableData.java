/*
 * Holds one value of type T under an integer identifier; both fields are final and public, and
 * toString shows both for logging.
 */
package com.gartaria.android.device.device.impl.model;

public class VariableData<T> {

    public final T value;
    public final int identifier;

    public VariableData(int identifier, T value) {
        this.identifier = identifier;
        this.value = value;
    }

    @Override
    public String toString() {
        return "VariableData{" +
                "value=" + value +
                ", identifier=" + identifier +
                '}';
    }
}
