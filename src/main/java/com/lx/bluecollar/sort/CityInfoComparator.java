package com.lx.bluecollar.sort;

import com.lx.bluecollar.bean.common.CityInfo;

import java.util.Comparator;

/**
 * @Title: CityInfoComparator
 * @Description: 按拼音排序
 */
public class CityInfoComparator implements Comparator {

    @Override
    public int compare(Object city1, Object city2) {
        // 按照拼音进行排序
        return compareByIndex((CityInfo) city1, (CityInfo) city2);
    }

    /**
     * Only the first character of each index is compared, so cities sharing a first letter compare
     * equal. Both indexes must be non-empty.
     */
    public int compareByIndex(CityInfo cityInfo1, CityInfo cityInfo2) {
        int flag = 0;
        // 取出字符串的首字母进行比较
        char[] index1 = cityInfo1.getIndex().toCharArray();
        char[] index2 = cityInfo2.getIndex().toCharArray();

        // 比较第一个字符
        if (index1[0] > index2[0]) {
            flag = 1;
        } else if (index1[0] != index2[0]) {
            if (index1[0] < index2[0]) {
                flag = -1;
            }
        }
        return flag;
    }
}
