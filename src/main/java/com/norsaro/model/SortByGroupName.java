/*
 * Orders CityInfo objects by group name using String.compareTo; arguments of any other type throw
 * ClassCastException.
 */
package com.norsaro.model;

import java.util.Comparator;

/**
 * 城市按分组名排序
 * 
 * 
 */
@SuppressWarnings("unchecked")
public class SortByGroupName implements Comparator {

	@Override
	public int compare(Object lhs, Object rhs) {
		CityInfo s1 = (CityInfo) lhs;
		CityInfo s2 = (CityInfo) rhs;
		return s1.getGroupName().compareTo(s2.getGroupName());
	}
}
