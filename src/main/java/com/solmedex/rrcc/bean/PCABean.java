/*
 * Holds a province name and its cities, and each city holds a name and area strings. The
 * pickerview text for a province is its name.
 */
package com.solmedex.rrcc.bean;

import com.bigkoo.pickerview.interfaces.IPickerViewData;

import java.util.List;

/**
 * A province of province.json with its cities, each with its areas.
 */
public class PCABean implements IPickerViewData {
    private String name;
    private List<CityBean> city;

    public String getName() {
        return name;
    }

    /**
     * Returns the stored list itself. It is null unless something sets city.
     */
    public List<CityBean> getCityList() {
        return city;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }

    public static class CityBean {
        private String name;
        private List<String> area;

        public String getName() {
            return name;
        }

        public List<String> getArea() {
            return area;
        }
    }
}
