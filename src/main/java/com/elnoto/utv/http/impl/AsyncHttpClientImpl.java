/*
 * Static entry points for every server call the app makes; each call creates its own
 * AsyncHttpClient and answers only through an AsyncResultCallback. The content calls build query
 * parameters with RequestParamImpl and send a GET to the api base plus "/service/api/?". They
 * decode the body as UTF-8, turn it into a typed bean with ResponseParser, and pass that bean as
 * the Object of onSuccess, so the caller must cast it to the type the method produces. The account
 * calls post JSON to the cms base, and updateVersion asks the update base and returns the raw
 * text. Failures hand back either the server's body text or a fixed message.
 */
package com.elnoto.utv.http.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elnoto.utv.global.ServerSetting;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.elnoto.utv.http.HttpPostUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elnoto.utv.http.bean.ChannelListBean;
import com.elnoto.utv.http.bean.EpgListBean;
import com.elnoto.utv.http.bean.UserIdBean;
import com.elnoto.utv.http.bean.VedioBean;
import com.elnoto.utv.http.bean.VedioListBean;
import com.elnoto.utv.http.listener.AsyncResultCallback;
import com.elnoto.utv.utils.Debug;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class AsyncHttpClientImpl {

    /**
     * Fetches the channel list with fixed request arguments and delivers a ChannelListBean.
     */
    public static void getProgramList(final AsyncResultCallback result) {
        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = RequestParamImpl.getProgramList(0, 0, null);
        // Logs the full request URL with its encoded query, so a failing call can be replayed by
        // hand.
        Debug.LOG(ServerSetting.api() + "/service/api/?" + params.toString());

        client.get(ServerSetting.api() + "/service/api/?", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    byte[] responseBody) {
                try {
                    // Java always supports "utf-8", so the catch below is never reached in
                    // practice.
                    String success = new String(responseBody, "utf-8");
                    ChannelListBean bean = ResponseParser
                            .getChannelListBean(success);

                    Debug.LOG(success);
                    // On the success path the callback may be null, and then the parsed bean is
                    // simply discarded.
                    if (result != null) {
                        result.onSuccess(bean);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] responseBody, Throwable error) {

                // A null body means no server response reached the handler. The caller then gets
                // this fixed message instead of the server's text.
                if (responseBody == null) {
                    result.onFailure("getProgramList 空数据");
                } else {
                    try {
                        String failure = new String(responseBody, "utf-8");
                        Debug.LOG(failure);
                        if (result != null) {
                            // The server's error body goes to the caller unchanged, so failure
                            // strings can be raw JSON or HTML.
                            result.onFailure(failure);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

            }

        });
    }

    /**
     * Fetches the programme schedule for one channel id and delivers an EpgListBean; a null error
     * body becomes the fixed message "网络获取数据异常".
     */
    public static void getEpgList(String ChannelId,
            final AsyncResultCallback result) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = RequestParamImpl.getEpgList(ChannelId);

        Debug.LOG(ServerSetting.api() + "/service/api/?" + params.toString());

        client.get(ServerSetting.api() + "/service/api/?", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    byte[] responseBody) {
                try {
                    String success = new String(responseBody, "utf-8");
                    EpgListBean bean = ResponseParser.getEpgListBean(success);

                    Debug.LOG(success);
                    if (result != null) {
                        result.onSuccess(bean);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] responseBody, Throwable error) {
                try {
                    if (responseBody == null) {
                        result.onFailure("网络获取数据异常");
                    } else {
                        String failure = new String(responseBody, "utf-8");
                        Debug.LOG(failure);
                        if (result != null) {
                            result.onFailure(failure);
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same flow as getEpgList, but its parameters come from getYestodayEpgList. The result is an
     * EpgListBean of the same shape, so the caller tells the two apart only by which method it
     * called.
     */
    public static void getYestodayEpgList(String ChannelId,
            final AsyncResultCallback result) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = RequestParamImpl.getYestodayEpgList(ChannelId);

        Debug.LOG(ServerSetting.api() + "/service/api/?" + params.toString());

        client.get(ServerSetting.api() + "/service/api/?", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    byte[] responseBody) {
                try {
                    String success = new String(responseBody, "utf-8");
                    EpgListBean bean = ResponseParser.getEpgListBean(success);
                    Debug.LOG(success);
                    if (result != null) {
                        result.onSuccess(bean);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] responseBody, Throwable error) {
                try {
                    if (responseBody == null) {
                        result.onFailure("网络获取数据异常");
                    } else {
                        String failure = new String(responseBody, "utf-8");
                        Debug.LOG(failure);
                        if (result != null) {
                            result.onFailure(failure);
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches one page of the video list and delivers a VedioListBean; page selection is left
     * entirely to RequestParamImpl.getVedioList().
     */
    public static void getVedioList(final AsyncResultCallback result) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = RequestParamImpl.getVedioList();
        Debug.LOG(ServerSetting.api() + "/service/api/?" + params.toString());
        client.get(ServerSetting.api() + "/service/api/?", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    byte[] responseBody) {
                try {
                    String success = new String(responseBody, "utf-8");
                    VedioListBean bean = ResponseParser
                            .getVedioListBean(success);
                    Debug.LOG(success);
                    if (result != null) {
                        result.onSuccess(bean);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] responseBody, Throwable error) {
                try {
                    if (responseBody == null) {
                        result.onFailure("网络获取数据异常");
                    } else {
                        String failure = new String(responseBody, "utf-8");
                        Debug.LOG(failure);
                        if (result != null) {
                            result.onFailure(failure);
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches a single video by source id, reusing the one-argument getVedioList overload for its
     * parameters, and delivers a VedioBean. This is the only call that forwards onStart, so a
     * caller can show progress while it waits.
     */
    public static void getVedio(String sourceId,
            final AsyncResultCallback result) {
        AsyncHttpClient client = new AsyncHttpClient();
        // 20 * 1000 ms gives a 20-second timeout; every other call here uses the library's
        // default.
        client.setTimeout(20 * 1000);
        RequestParams params = RequestParamImpl.getVedioList(sourceId);
        Debug.LOG(ServerSetting.api() + "/service/api/?" + params.toString());
        client.get(ServerSetting.api() + "/service/api/?", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // Runs before the request is sent, so the callback's onStart always comes before
                // its onSuccess or onFailure.
                result.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    byte[] responseBody) {
                try {
                    String success = new String(responseBody, "utf-8");
                    VedioBean bean = ResponseParser.getVedioBean(success);
                    Debug.LOG(success);
                    if (result != null) {
                        result.onSuccess(bean);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] responseBody, Throwable error) {
                try {
                    if (responseBody == null) {
                        result.onFailure("网络获取数据异常");
                    } else {
                        String failure = new String(responseBody, "utf-8");
                        Debug.LOG(failure);
                        if (result != null) {
                            result.onFailure(failure);
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }

        });
    }

    /**
     * Builds the registration JSON from name, password and mac id, and posts it through
     * HttpPostUtil to the register path. Whatever HttpPostUtil reports is passed to callBack.
     */
    public static void register(String userName, String passWord, String macId,
            final AsyncResultCallback callBack) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-Type", "application/json");
        String jsonParam = RequestParamImpl.getRegistParams(userName, passWord,
                macId);
        HttpPostUtil.GetNetDataByPost(ServerSetting.cms() + "/utvcms-1.0/api/user/register", jsonParam,
                callBack);
    }

    /**
     * Sends the same JSON fields as register, posted straight to the login path as a UTF-8 byte
     * entity with content type application/json. JsonHttpResponseHandler parses the reply, so
     * success gives the caller the JSON re-serialized as a String, not a bean.
     */
    public static void login(Context context, String userName, String passWord,
            String macId, final AsyncResultCallback callBack) {
        AsyncHttpClient client = new AsyncHttpClient();
        String jsonParam = RequestParamImpl.getRegistParams(userName, passWord,
                macId);
        HttpEntity httpEntity = null;
        try {
            httpEntity = new ByteArrayEntity(jsonParam.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        client.post(context, ServerSetting.cms() + "/utvcms-1.0/api/user/login", httpEntity,
                "application/json", new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            JSONObject response) {
                        callBack.onSuccess(response.toString());
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            Throwable throwable, JSONObject errorResponse) {
                        // Only the HTTP status reaches the caller, as text, so 401 becomes "401";
                        // any JSON error body is ignored.
                        callBack.onFailure(statusCode + "");
                    }
                });
    }

    /**
     * Posts the caller's JSON string unchanged to the clientStart path; building and parsing the
     * JSON are both the caller's job.
     */
    public static void clientStart(String clientParams,
            final AsyncResultCallback callback) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-Type", "application/json");
        HttpPostUtil.GetNetDataByPost(ServerSetting.cms() + "/utvcms-1.0/api/clientStart",
                clientParams, callback);
    }

	/**
	 * Asks the update server's version.do with five query values and passes the raw response text
	 * on unparsed; any failure is reported as an empty string.
	 */
	public static void updateVersion(String version, String system,
			final String productcode, final String imei,
			final String channelcode, final AsyncResultCallback callback) {
		RequestParams params = RequestParamImpl.getUpdateVersionPar(version,
				system, productcode, imei, channelcode);

		AsyncHttpClient client = new AsyncHttpClient();
		Log.d("params", ServerSetting.update() + "/download/api/version.do?"
				+ params.toString());
		client.get(ServerSetting.update() + "/download/api/version.do?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Starts as "" so the callback gets text rather than null even if decoding
						// were to fail.
						String result = "";
						try {
							result = new String(responseBody, "utf-8");
						} catch (UnsupportedEncodingException e) {
						}
						Log.d("result", result);
						callback.onSuccess(result);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Status code and error are dropped, so the caller learns only that the
						// check failed.
						callback.onFailure("");
					}
				});
	}

    /**
     * Posts third-party login data and wraps the caller's callback. A reply without a userId, and
     * every transport failure, are reported with the same fixed message "登录失败". On success the
     * caller receives a UserIdBean, not a String.
     */
    public static void loginByOther(String snsUID, String accessToken,
            String snsName, String snsType, String macId,
            final AsyncResultCallback callback) {
        String jsonParam = RequestParamImpl.getLoginOtherParams(snsUID,
                accessToken, snsName, snsType, macId);
        HttpPostUtil.GetNetDataByPost(ServerSetting.cms() + "/utvcms-1.0/api/user/snsLogin", jsonParam,
                new AsyncResultCallback() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(Object result) {
                        // The wrapped result is cast to String and parsed; a reply lacking
                        // resultObj.userId yields a bean whose id is null.
                        UserIdBean userId = new UserIdBean((String) result);
                        // TextUtils.isEmpty is true for both null and "", so a blank id counts as
                        // failure too.
                        if (TextUtils.isEmpty(userId.getUserId())) {
                            callback.onFailure("登录失败");
                        } else {
                            callback.onSuccess(userId);
                        }
                    }

                    @Override
                    public void onFailure(String failure) {
                        // The original failure text is replaced, so the caller cannot tell a
                        // network error from a rejected login.
                        callback.onFailure("登录失败");
                    }
                });
    }
}
