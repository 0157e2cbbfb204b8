/*
 * Holds a single string value set once by its constructor.
 */
package com.velvino.tpsdk.model.protocol.params;

public class FygLoginParams {
    private String value;

    public FygLoginParams(String value) {
        this.value = value;
    }
}
