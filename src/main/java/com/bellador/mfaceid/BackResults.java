/*
 * Holds a list of BackResult entries for serialization; the list starts empty and setResult_list
 * replaces it by reference.
 */
package com.bellador.mfaceid;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片信息
 */
public class BackResults implements Serializable{

    private List<BackResult> result_list = new ArrayList<BackResult>();

    public List<BackResult> getResult_list() {
        return result_list;
    }

    public void setResult_list(List<BackResult> result_list) {
        this.result_list = result_list;
    }
}
