/*
 * Three poster template categories, each with a display name returned by getName.
 */
package com.jallefen.poster.model;

public enum  EPosterStencil {
    socialism_value("社会主义价值观"),
    blessing("节日祝福"),
    school("校园文化");

    private String mName;
    EPosterStencil(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
