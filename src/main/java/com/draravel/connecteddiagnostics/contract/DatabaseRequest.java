/*
 * Mutable holder for one database call, carrying a table, key, identifier, payload object, where
 * clause with its arguments and an Android Context. The DAOs read the table, payload, whereClause
 * and whereArgs from it.
 */
package com.draravel.connecteddiagnostics.contract;

import android.content.Context;

public class DatabaseRequest {

	private String table;

	private String key;

	private String identifier;

	/**
	 * Left untyped; each DAO casts it to its own type (StatusInfo, SupportInfo or CustomerList),
	 * and a wrong type fails with ClassCastException inside that DAO.
	 */
	private Object payload;

    private String whereClause;

    private String[] whereArgs;

    private Context context;



    public String getTable() {
		return table;
	}

    public void setContext(Context context) {
        this.context = context;
    }

	public void setPayload(Object payload) {
		this.payload = payload;
	}

	public void setTable(String table) {
		this.table = table;
	}

    public void setWhereArgs(String[] whereArgs) {
        this.whereArgs =whereArgs;
    }

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public void setKey(String key) {
		this.key = key;
	}

    /**
     * Returns the same array reference that was given to setWhereArgs, not a copy.
     */
    public String[] getWhereArgs()
    {
        return this.whereArgs;
    }

	public String getKey() {
		return key;
	}

    public void setWhereClause(String whereClause) {
        this.whereClause = whereClause;
    }

    public Object getPayload() {
		return payload;
	}

    public String getWhereClause() {
        return whereClause;
    }


}
