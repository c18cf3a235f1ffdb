/*
 * A single callback with no arguments, invoked when something completes.
 */
package com.draravel.connecteddiagnostics.analytics;

public interface CompletionListener {

    void onComplete();
}
