/*
 * Holds a list of FrontResult entries for serialization; the list starts empty and setResult_list
 * replaces it by reference.
 */
package com.bellador.mfaceid;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片信息
 */
public class FrontResults implements Serializable{

    private List<FrontResult> result_list = new ArrayList<FrontResult>();

    public List<FrontResult> getResult_list() {
        return result_list;
    }

    public void setResult_list(List<FrontResult> result_list) {
        this.result_list = result_list;
    }
}
