/*
 * Builds raw SELECT strings in which table and column names are inserted verbatim and each value
 * is quoted as an SQL string literal; the single-field form adds COLLATE NOCASE, and the
 * multi-field form joins equality tests with AND.
 */
package com.draravel.connecteddiagnostics.constants;

public class SqlQueryBuilder {

    public static final String buildSelectQuery(String tableName, String fieldName, String fieldValue) {
        String query = " Select * from " + tableName
                + " where " + fieldName + " = '"+escapeLiteral(fieldValue)+"' COLLATE NOCASE";
        return query;
    }

    private static String escapeLiteral(String value) {
        // String.valueOf turns a null value into the text "null", and each single quote is
        // doubled, so it's becomes 'it''s' inside the query.
        return String.valueOf(value).replace("'", "''");
    }

    public  static final String buildMultiConditionQuery(String tableName, String[] fieldNames,
                                                      String[] fieldValues) {
        String query = null;
        // Null arrays or arrays of unequal length return null instead of a query.
        if (fieldNames != null && fieldValues != null &&
                fieldNames.length == fieldValues.length) {
            StringBuffer buffer = new StringBuffer(" Select * from ");
            buffer.append(tableName).append(" where ");
            for(int i = 0; i < fieldNames.length; i++) {
                buffer.append(fieldNames[i]).append(" = '").append(escapeLiteral(fieldValues[i])).append("' ");
                buffer.append(" AND ");
            }
            query = buffer.toString();
            if(query.contains(" AND ")) {
                // Every field appends " AND ", so the last 5 characters are cut: fields {a,b} with
                // values {x,y} end as "a = 'x'  AND b = 'y' ". Empty arrays add no AND, and the
                // query ends in " where ".
                query = query.substring(0, query.length() - 5);
            }
        }
        return query;
    }
}
