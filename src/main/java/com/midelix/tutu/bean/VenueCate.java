/*
 * Holds arrays of top-level category names, keys and pictures, plus two-dimensional arrays for
 * child categories. All of them are set and read as whole arrays by reference.
 * getCateNameArrayTemp derives a display list from the names, with an extra first entry.
 */
package com.midelix.tutu.bean;

import java.io.Serializable;

public class VenueCate implements Serializable {
    private static final long serialVersionUID = 1L;

    String[] cateNameArray;

    String[] cateKeyArray;//编码

    String[] catePicArray; //活动右侧小图标

    String[][] childsCateKeyArray;

    String[][] childsCateNameArray;

    String[][] childsCatePicArray;
    
    String [] cateNameArrayTemp;
    String [] cateKeyArrayTemp;
    String [] catePicArrayTemp;
    
    

    public String[] getCateNameArray() {
        return cateNameArray;
    }

    /**
     * Stores the caller's array itself, so later changes to that array show through the getter.
     */
    public void setCateNameArray(String[] cateNameArray) {
        this.cateNameArray = cateNameArray;
    }

    public String[] getCateKeyArray() {
        return cateKeyArray;
    }

    public void setCateKeyArray(String[] cateKeyArray) {
        this.cateKeyArray = cateKeyArray;
    }

    public String[] getCatePicArray() {
        return catePicArray;
    }

    public void setCatePicArray(String[] catePicArray) {
        this.catePicArray = catePicArray;
    }

    public String[][] getChildsCateNameArray() {
        return childsCateNameArray;
    }

    public void setChildsCateNameArray(String[][] childsCateNameArray) {
        this.childsCateNameArray = childsCateNameArray;
    }

    public String[][] getChildsCateKeyArray() {
        return childsCateKeyArray;
    }

    public void setChildsCateKeyArray(String[][] childsCateKeyArray) {
        this.childsCateKeyArray = childsCateKeyArray;
    }

    public String[][] getChildsCatePicArray() {
        return childsCatePicArray;
    }

    public void setChildsCatePicArray(String[][] childsCatePicArray) {
        this.childsCatePicArray = childsCatePicArray;
    }

    /**
     * Builds a fresh array one longer than cateNameArray, with "不限分类" in slot 0 and the names
     * shifted up by one: {"A","B"} gives {"不限分类","A","B"}. When cateNameArray is null, the result
     * is an empty array, without the leading entry.
     */
    public String[] getCateNameArrayTemp() {
        int venuecateArrayTempLen = 0;
        if (cateNameArray != null) {
            venuecateArrayTempLen = cateNameArray.length + 1;
        }
        String[] venuecateArrayTemp = new String[venuecateArrayTempLen];
        for (int i = 0; i < venuecateArrayTempLen; i++) {
            if (i == 0) {
                venuecateArrayTemp[i] = "不限分类";
            } else {
                venuecateArrayTemp[i] = cateNameArray[i-1];
            }
        }
        return venuecateArrayTemp;
    }
    
   
    public String[] getCateKeyArrayTemp() {
        return cateKeyArrayTemp;
    }
    
    public String[] getCatePicArrayTemp() {
        return catePicArrayTemp;
    }
    

}
