// Stand-in for lite-orm's QueryBuilder (not served): a where clause with ? parameters and an order.
package com.litesuits.orm.db.assit;

public class QueryBuilder<T> {
    private final Class<T> claxx;
    private String where;
    private String[] whereArgs;
    private String orderBy;

    public QueryBuilder(Class<T> claxx) {
        this.claxx = claxx;
    }

    public Class<T> getQueryClass() {
        return claxx;
    }

    /**
     * @param where     e.g. "isShow=?"; each ? takes the next argument
     */
    public QueryBuilder<T> where(String where, Object... whereArgs) {
        this.where = where;
        this.whereArgs = new String[whereArgs.length];
        for (int i = 0; i < whereArgs.length; i++) {
            this.whereArgs[i] = String.valueOf(whereArgs[i]);
        }
        return this;
    }

    public QueryBuilder<T> appendOrderAscBy(String column) {
        orderBy = orderBy == null ? "\"" + column + "\" ASC" : orderBy + ", \"" + column + "\" ASC";
        return this;
    }

    public String getWhere() {
        return where;
    }

    public String[] getWhereArgs() {
        return whereArgs;
    }

    public String getOrderBy() {
        return orderBy;
    }
}
