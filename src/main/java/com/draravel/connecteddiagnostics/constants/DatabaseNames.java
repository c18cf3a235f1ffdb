/*
 * Holds three pairs of public, non-final static database names that any caller can reassign; in
 * each pair the first name ends in ".db" and the second has no extension.
 */
package com.draravel.connecteddiagnostics.constants;

public class DatabaseNames {

	public static String databaseNameV2= "connecteddiagnostics_newv2.db";

	public static String demoDatabaseNameV2="connecteddiagnostics_demo_newv2";

	public static String databaseNameNew= "connecteddiagnostics_new.db";

	public static String demoDatabaseNameNew="connecteddiagnostics_demo_new";

	public static String databaseName="connecteddiagnostics.db";

	public static String demoDatabaseName="connecteddiagnostics_demo";

}
