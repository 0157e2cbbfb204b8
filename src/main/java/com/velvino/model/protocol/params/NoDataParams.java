package com.velvino.model.protocol.params;

/**
 * A request with no fields of its own (the common fields only).
 */
public class NoDataParams {
}
