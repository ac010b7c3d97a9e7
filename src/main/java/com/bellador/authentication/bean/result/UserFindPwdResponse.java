/*
 * Binds BaseResponse's payload type to EmptyResults and adds no members of its own.
 */
package com.bellador.authentication.bean.result;

import com.bellador.authentication.base.BaseResponse;

public class UserFindPwdResponse extends BaseResponse<EmptyResults>{
}
