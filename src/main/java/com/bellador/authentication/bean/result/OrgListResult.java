package com.bellador.authentication.bean.result;

import com.bellador.authentication.base.BaseResponse;

import java.util.List;

/**
 * comment :机构选择
 */

public class OrgListResult extends BaseResponse<List<CodeNameBean>>{
}
