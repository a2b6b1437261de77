/*
 * Immutable area record read from the area database: its code, name and parent code.
 */
package com.selratia.db;

/**
 * 行政区域: 省、市或区县
 */
public class Area {

    private final String code;
    private final String name;
    private final String parentCode;

    public Area(String code, String name, String parentCode) {
        this.code = code;
        this.name = name;
        this.parentCode = parentCode;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getParentCode() {
        return parentCode;
    }

    /**
     * 下拉框显示的名称
     */
    @Override
    public String toString() {
        // Returns only the name, so adapters that call toString show the plain name in lists.
        return name;
    }
}
