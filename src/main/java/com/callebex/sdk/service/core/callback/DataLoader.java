/*
 * Callback for local reads; the raw List carries no element type.
 */
package com.callebex.sdk.service.core.callback;

import java.util.List;

/**
 * Receives data read from the local store.
 */
public interface DataLoader {
    void onDataLoaded(List data);
}
