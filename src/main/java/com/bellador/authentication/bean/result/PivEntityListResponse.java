/*
 * BaseResponse whose payload is a list of PivEntityBean items.
 */
package com.bellador.authentication.bean.result;

import com.bellador.authentication.base.BaseResponse;

import java.util.List;

public class PivEntityListResponse extends BaseResponse<List<PivEntityBean>> {
}
