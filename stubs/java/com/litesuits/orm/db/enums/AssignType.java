// Stand-in for lite-orm's AssignType (not served): who fills the primary key; here the app does.
package com.litesuits.orm.db.enums;

public enum AssignType {
    BY_MYSELF
}
