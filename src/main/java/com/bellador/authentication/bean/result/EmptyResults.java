/*
 * BaseResult subtype with no fields, used as an empty payload.
 */
package com.bellador.authentication.bean.result;

import com.bellador.authentication.base.BaseResult;

public class EmptyResults extends BaseResult{
}
