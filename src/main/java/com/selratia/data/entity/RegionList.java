/*
 * A region name with its cinema names; toString yields just the region, which may be null.
 */
package com.selratia.data.entity;

import java.util.List;

public class RegionList {
	public String region;
	public List<String> cinemaList;

	@Override
	public String toString() {
		return region;
	}
}
