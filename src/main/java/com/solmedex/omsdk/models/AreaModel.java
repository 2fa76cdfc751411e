/*
 * Two-level model: a list of Province entries, each owning a list of City entries.
 */
package com.solmedex.omsdk.models;

import java.util.ArrayList;

public class AreaModel {

    public ArrayList<Province> list;

    public class Province {
        public String pc;
        public String pn;
        public ArrayList<City> clist;

    }

    public class City {
        public String cc;
        public String cn;
    }
}
