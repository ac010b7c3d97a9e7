/*
 * Recursive organization node read from replies. Each node has a code, a name and its own child
 * list, and that list is null wherever the reply omits it.
 */
package com.bellador.authentication.bean.result;

import java.io.Serializable;
import java.util.List;

/**
 * 机构：名称、代码及下级机构
 */
public class CodeNameBean implements Serializable {
    private String code;
    private String name;
    private List<CodeNameBean> orgList;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public List<CodeNameBean> getOrgList() {
        return orgList;
    }
}
