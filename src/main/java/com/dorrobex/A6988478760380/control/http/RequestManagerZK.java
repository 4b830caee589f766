/*
 * Sends a RequestSupport as JSON through RequestManager, using its message id as the URL path. The
 * reply becomes a Model_responseResult, which is routed to an IResponseCallBack according to its
 * status code. The listFlag field chooses how the response is parsed into that model. On the
 * failure paths the loading dialog is dismissed and hints or toasts are shown here, so callers
 * mostly just react to the callback.
 */
package com.dorrobex.A6988478760380.control.http;

import android.content.Context;
import android.widget.Toast;

import com.android.sohu.sdk.common.toolbox.StringUtils;
import com.dorrobex.A6988478760380.model.Model_responseResult;
import com.dorrobex.A6988478760380.system.ZKBCApplication;
import com.dorrobex.A6988478760380.util.CheckNetWorkUtil;
import com.dorrobex.A6988478760380.util.DialogUtil;
import com.dorrobex.A6988478760380.util.JsonUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import net.zkbc.p2p.fep.message.protocol.RequestSupport;
import net.zkbc.p2p.fep.message.protocol.ResponseSupport;

public class RequestManagerZK {

    private Gson mGson = new Gson();
    /**
     * Read when the reply arrives, not when the request is sent, so changing it between the two
     * affects that reply.
     */
    private String listFlag;

    public String getListFlag() {
        return listFlag;
    }

    public void setListFlag(String listFlag) {
        this.listFlag = listFlag;
    }

    /**
     * 功能：http请求
     */
    public void startHttpRequest(final Context context, RequestSupport request,
                                 final IResponseCallBack iResponseCallBack) {
        // Without a connection, a toast is shown, loading is dismissed and failure is called.
        if (CheckNetWorkUtil.isNotConnetion) {
            Toast.makeText(context, "请确认网络已连接", Toast.LENGTH_LONG).show();
            DialogUtil.dismisLoading();
            iResponseCallBack.failure();
        } else {
            // Passes true so that a blank body still reaches the handler below and ends in
            // failure().
            startHttpRequest(context, request, iResponseCallBack, true);
        }
    }

    /**
     * 功能：http请求
     */
    public void startHttpRequest(final Context context, RequestSupport rs, final IResponseCallBack iResponseCallBack, boolean isResponseFailBack) {
        // A null request starts nothing and calls no callback.
        if (rs != null) {
            try {
                String upload = mGson.toJson(rs);
                // Must come before requestBase, because the new task copies lastUrl when it is
                // built; a message id of login posts to the host followed by login.
                RequestManager.getInstance().lastUrl = rs.getMessageId();
                RequestManager.getInstance().requestBase(upload, new IHandleResponse() {

                    @Override
                    public void handleResponse(String responseJson) {
                        ResponseSupport rs = new ResponseSupport();
                        // A blank body (no connection; the hint was already shown) or one that
                        // is not the JSON envelope calls failure. This runs later on the UI
                        // thread, so the catch below does not cover exceptions here.
                        try {
                            rs = StringUtils.isBlank(responseJson) ? null : mGson.fromJson(responseJson, ResponseSupport.class);
                        } catch (JsonParseException e) {
                            DialogUtil.dismisLoading();
                            DialogUtil.showHintDialog(context, "服务器错误，请重新尝试操作");
                            rs = null;
                        }
                        if (rs == null) {
                            iResponseCallBack.failure();
                            return;
                        }
                        Model_responseResult rrs = new Model_responseResult();
                        rrs.messageId = rs.getMessageId();
                        rrs.sessionId = rs.getSessionId();
                        rrs.statusCode = rs.getStatusCode();
                        rrs.statusMessage = rs.getStatusMessage();

                        // A non-blank listFlag replaces the model built above with the one
                        // JsonUtil.getResonseDate returns. Otherwise the fields set above are kept
                        // and the whole body is also put in responseMap.
                        if (StringUtils.isNotBlank(getListFlag())) {
                            rrs = JsonUtil.getResonseDate(responseJson, getListFlag());
                        } else {
                            rrs.responseMap = JsonUtil.getHashMap(responseJson);
                        }
                        // Codes map to callbacks as follows: 0 calls onSuccess; -1 or any positive
                        // code calls onFailure; -2, -200 and every other negative code call
                        // nothing, so the caller gets no callback for them.
                        int statusCode = rs.getStatusCode();

                        if (-200 == statusCode) {
                            // 不处理
                        }
                        else if (-1 == statusCode) {// 请求是失败的
                            DialogUtil.dismisLoading();

                            // An empty server message is replaced by a default, with separate
                            // texts for the register and login ids; status -1 for login with no
                            // message yields the wrong-credentials text.
                            String statusMessage = rs.getStatusMessage();
                            if(StringUtils.isEmpty(statusMessage)){
                                rrs.statusMessage = "暂无数据";
                                if(StringUtils.isNotBlank(rrs.messageId) && rrs.messageId.equals("register")){
                                    rrs.statusMessage = "验证码错误";
                                }else if(StringUtils.isNotBlank(rrs.messageId) && rrs.messageId.equals("login")){
                                    rrs.statusMessage = "用户名或密码错误";
                                }
                                iResponseCallBack.onFailure(rrs);

                            }else{
                                // A non-empty message is toasted only when it is 20 characters or
                                // fewer, the id is neither empty nor register, and the model's
                                // message is not the text null. A 25-character message is never
                                // toasted, and onFailure follows either way.
                                if(StringUtils.isEmpty(statusMessage) || statusMessage.length() <= 20){
                                    if(StringUtils.isEmpty(rrs.messageId) || rrs.messageId.equals("register") || "null".equals(rrs.statusMessage)){
                                        // 不弹出提示
                                    }else{
                                        Toast.makeText(context, statusMessage, Toast.LENGTH_SHORT).show();
                                    }
                                }
                                iResponseCallBack.onFailure(rrs);
                            }
                        } else if (0 == statusCode) {// 请求是成功的
                            iResponseCallBack.onSuccess(rrs);
                        } else if (statusCode > 0) { // 表单数据异常、客服端数据异常、服务端数据异常
                            DialogUtil.dismisLoading();
                            iResponseCallBack.onFailure(rrs);
                        } else if (-2 == statusCode) {//会话已失效
                            DialogUtil.dismisLoading();
                            String statusMessage = rs.getStatusMessage();
                            // The app's stored session id is cleared and the message is toasted;
                            // no callback follows.
                            ZKBCApplication.getInstance().getP2pUser().setSessionId(null);
                            Toast.makeText(context, statusMessage, Toast.LENGTH_SHORT).show();
                        } else {
                            String errorMessage = rs.getStatusMessage();
                            DialogUtil.dismisLoading();
                            // Only this exact message produces a toast, and that toast has a fixed
                            // text; any other message in this branch is dropped.
                            if ("请登录。".equals(errorMessage)) {
                                Toast.makeText(context, "您已在别处登录，如非本人操作请尽快修改密码.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, isResponseFailBack);
            } catch (Exception e) {
                e.printStackTrace();
                if (iResponseCallBack != null) {
                    iResponseCallBack.failure();
                }
            }
        }
    }

    /**
     * failure() covers no connection, a blank or unparseable body, and errors while sending;
     * onSuccess and onFailure carry the parsed model.
     */
    public interface IResponseCallBack {

        void onSuccess(Model_responseResult model_responseResult);

        void onFailure(Model_responseResult rrs);

        void failure();
    }
}
