package com.draravel.connecteddiagnostics.model;

/**
 * A fault related to a primary fault. It has the same fields as the primary fault; only code,
 * SPN, FMI, active flag, description, occurrence time and count are filled.
 */
public class RelatedFault extends FaultDetails {
}
