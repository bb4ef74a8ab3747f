/*
 * A province-level region with its id, name and the cities under it, as returned by
 * UserRepository.getRegionList.
 */
package com.nornedex.infomation.user.entity;

import java.util.ArrayList;

public class RegionInfo {

    public int id;
    public String name;
    public ArrayList<CityInfo> citys;

    /**
     * Returns the held citys list itself, which is null when it was never set.
     */
    public ArrayList<CityInfo> getCityList() {
        return citys;
    }

    public class CityInfo {
        public int id;
        public String name;
    }
}
