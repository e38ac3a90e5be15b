/*
 * Requests channels, program guides, related programs and comments from the CMS API and hands
 * typed beans to an AsyncResultCallback. The four GET calls go through get(), which sends the
 * request and decodes the body as UTF-8. It then checks the shared status envelope with
 * ResponseParser.getBaseBean and picks the list bean by a type code. addComments instead posts a
 * JSON body through HttpPostUtil and wraps the caller's callback with the same status check. Every
 * call builds its own client and base address, so requests share no state.
 */
package com.elnoto.utv.http.impl;

import com.elnoto.utv.global.ServerSetting;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.elnoto.utv.http.HttpPostUtil;
import com.loopj.android.http.RequestParams;
import com.elnoto.utv.http.bean.BaseNetJsonBean;
import com.elnoto.utv.http.bean.CMSChannelListBean;
import com.elnoto.utv.http.bean.CMSCommentListBean;
import com.elnoto.utv.http.bean.CMSEpgListBean;
import com.elnoto.utv.http.bean.CMSProgramListBean;
import com.elnoto.utv.http.listener.AsyncResultCallback;
import com.elnoto.utv.utils.Debug;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * utvcms的频道、节目单、相关节目和评论接口。返回{"status":1,"message":"...","resultObj":...}，
 * status不为1时把message交给onFailure
 */
public class CMSAsyncHttpClientImpl {

    /**
     * Type codes that tell get() which bean to build from a successful body.
     */
    private static final int CHANNEL = 0;
    private static final int EPG = 1;
    private static final int PROGRAMS = 2;
    private static final int COMMENTS = 3;

    /**
     * Evaluated on every request, so each call uses whatever ServerSetting.cms() returns at that
     * moment.
     */
    private static String api() {
        return ServerSetting.cms() + "/utvcms-1.0/api/";
    }

    public static void getChannel(final AsyncResultCallback result) {
        get("channel/list", new RequestParams(), CHANNEL, result);
    }

    public static void getEpg(String channelId, final AsyncResultCallback result) {
        RequestParams params = new RequestParams();
        params.put("channelId", channelId);
        get("epg", params, EPG, result);
    }

    public static void getRelatedPrograms(String programId,
            final AsyncResultCallback result) {
        RequestParams params = new RequestParams();
        params.put("programId", programId);
        get("program/related", params, PROGRAMS, result);
    }

    public static void getComments(String programId,
            final AsyncResultCallback result) {
        RequestParams params = new RequestParams();
        params.put("programId", programId);
        get("comment/list", params, COMMENTS, result);
    }

    /**
     * 发表评论，成功时onSuccess得到BaseNetJsonBean
     */
    public static void addComments(String userId, String nickName,
            String programId, String replyId, String content, String score,
            final AsyncResultCallback result) {
        // org.json drops a key that is put with a null value, so a null replyId or other null
        // argument is left out of the body rather than sent as null.
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("nickName", nickName);
            json.put("programId", programId);
            json.put("replyId", replyId);
            json.put("content", content);
            json.put("score", score);
        } catch (JSONException e) {
        }
        HttpPostUtil.GetNetDataByPost(api() + "comment/add", json.toString(),
                new AsyncResultCallback() {

                    // The caller's onStart is not called for this request.
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        BaseNetJsonBean bean = ResponseParser.getBaseBean((String) obj);
                        // A server that answers with a non-success status still ends in onFailure,
                        // carrying the server's message.
                        if (bean.isSuccess()) {
                            result.onSuccess(bean);
                        } else {
                            result.onFailure(bean.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        result.onFailure(message);
                    }
                });
    }

    private static void get(String path, RequestParams params, final int type,
            final AsyncResultCallback result) {
        // A new client is made for every request; the caller gets onStart and then onSuccess or
        // onFailure through the handler below.
        AsyncHttpClient client = new AsyncHttpClient();
        Debug.LOG(api() + path + "?" + params.toString());

        client.get(api() + path + "?", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                result.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    byte[] responseBody) {
                try {
                    String success = new String(responseBody, "utf-8");
                    Debug.LOG(success);
                    BaseNetJsonBean base = ResponseParser.getBaseBean(success);
                    if (!base.isSuccess()) {
                        result.onFailure(base.getMessage());
                    } else if (type == CHANNEL) {
                        result.onSuccess(new CMSChannelListBean(success));
                    } else if (type == EPG) {
                        result.onSuccess(new CMSEpgListBean(success));
                    } else if (type == PROGRAMS) {
                        result.onSuccess(new CMSProgramListBean(success));
                    } else {
                        result.onSuccess(new CMSCommentListBean(success));
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] responseBody, Throwable error) {
                try {
                    // With no body there is nothing to show, so a fixed network-error message is
                    // passed; otherwise the server's raw error body becomes the message.
                    if (responseBody == null) {
                        result.onFailure("网络获取数据异常");
                    } else {
                        String failure = new String(responseBody, "utf-8");
                        Debug.LOG(failure);
                        result.onFailure(failure);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
