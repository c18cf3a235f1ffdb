/*
 * Declares one method through which an implementer supplies an analytics screen name.
 */
package com.draravel.connecteddiagnostics.analytics;

public interface AnalyticsScreenProvider {

    String getAnalyticsScreenName();
}
