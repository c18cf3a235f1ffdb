/*
 * Declares the single insert operation, taking service name, request and database in that order,
 * unlike DatabaseAccess where the database comes first.
 */
package com.draravel.connecteddiagnostics.contract;

import android.database.sqlite.SQLiteDatabase;

import com.draravel.connecteddiagnostics.model.ServiceResponse;

// Executor
public interface DatabaseExecutor {

	public ServiceResponse insert(final String serviceName, final DatabaseRequest request,
			final SQLiteDatabase db);
}
