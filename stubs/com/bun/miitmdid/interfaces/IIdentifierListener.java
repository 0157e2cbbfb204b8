package com.bun.miitmdid.interfaces;

/** Stand-in for the MSA OAID SDK's result listener (old API). */
public interface IIdentifierListener {
    void OnSupport(boolean support, IdSupplier supplier);
}
