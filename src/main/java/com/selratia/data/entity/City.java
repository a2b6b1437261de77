/*
 * Serializable city with its initial letter (sign) and coordinates. Cities order by sign, so a
 * sorted list groups them by first letter.
 */
package com.selratia.data.entity;

import java.io.Serializable;

public class City implements Serializable, Comparable<City> {
    private static final long serialVersionUID = 1L;
    /**
     * Strings start empty rather than null, so compareTo on two default-built cities returns 0
     * instead of throwing.
     */
    public String cityName = new String();
    /**
     * 首拼，如南京首拼n
     */
    public String sign = new String();

    public double lng;
    public double lat;

    public City() {
    }

    public City(String cityName, String sign, double lng, double lat) {
        super();
        this.cityName = cityName;
        this.sign = sign;
        this.lng = lng;
        this.lat = lat;
    }

    @Override
    public String toString() {
        return "City [cityName=" + cityName + ", sign=" + sign + ", lng="
                + lng + ", lat=" + lat + "]";
    }

    /**
     * Copies each field of city into this object; a null argument throws NullPointerException.
     */
    public void setCity(City city) {
        this.cityName = city.cityName;
        this.sign = city.sign;
        this.lng = city.lng;
        this.lat = city.lat;
    }

    @Override
    public int compareTo(City another) {
        // String.compareTo orders by UTF-16 code unit, so "N" sorts before "b"; cities sharing a
        // sign compare as 0.
        return this.sign.compareTo(another.sign);
    }
}
