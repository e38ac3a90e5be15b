/*
 * Sends share requests to Sina Weibo through ShareSDK and web-page share messages to WeChat
 * through its SDK. The two WeChat methods build the same message and differ only in the target
 * scene. Each call creates and registers its own IWXAPI, so no state is kept between calls. The
 * Weibo result comes back through the caller's PlatformActionListener. A WeChat failure is
 * reported only by a Toast, when sendReq returns false.
 */
package com.elnoto.utv.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.elnoto.utv.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

public class ShareUtils {


	/**
	 * Fills ShareSDK's Weibo share parameters with the text and a local image path, attaches the
	 * caller's listener, then calls share. The listener must be set before share so that the
	 * outcome reaches the caller.
	 */
	public static void sinaShare(Context mcontext, String shareConent, String imgPath, PlatformActionListener paListener) {
		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
        sp.setText(shareConent);
        sp.setImagePath(imgPath);

        Platform weibo = ShareSDK.getPlatform(mcontext, SinaWeibo.NAME);
        weibo.setPlatformActionListener(paListener);
        weibo.share(sp);
	}

	/**
	 * 微信分享
	 * */
	public static void weixinShare(Context context,String shareUrl,String shareTitle,String shareDescrition,byte[] bmpBytes) {
		//替换成自己的app id
		String wxPlatformApi_Key = "YOUR_WEIXIN_APP_ID";
		// The same app id string is used both to create the API object and to register it; the
		// registration result is only logged.
		final IWXAPI api = WXAPIFactory.createWXAPI(context, wxPlatformApi_Key);
		boolean registered =api.registerApp(wxPlatformApi_Key);
		Log.d("WeixinShareActivity",registered+"");
		//获取分享url
		
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		//获取分享title
		msg.title = shareTitle;
		//获取分享descrition
		msg.description = shareDescrition;
		//获取分享缩略图
		Bitmap thumb = BitmapFactory.decodeResource(context.getResources(),  R.drawable.ic_launcher);
		// Caller-supplied thumbnail bytes take priority; only when they are null is the decoded
		// launcher icon converted to bytes and used instead.
		if (bmpBytes!=null) {
			msg.thumbData = bmpBytes;
			Log.d("WeixinShareActivity",msg.thumbData.length+"");
		}else{
	        msg.thumbData = Util.bmpToByteArray(thumb, true);
	        Log.d("WeixinShareActivity",msg.thumbData.length+"");
		}
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Gives each request a transaction tag of the form "webpage" plus the current
        // milliseconds.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        //设置分享到好友
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // 调用api接口发送数据到微信
        boolean sent = api.sendReq(req);

        // sendReq returning false is the only failure signal used here, and it leads to a short
        // Toast in Chinese.
        if(!sent){
        	Toast.makeText(context, "您未安装微信应用或者微信应用版本过低不能进行微信分享!", Toast.LENGTH_SHORT).show();	
        }
		
	}
	/**
	 * Builds exactly the same message as weixinShare but sets the scene to WXSceneTimeline, so the
	 * page is posted to the timeline rather than sent to a single chat.
	 */
	public static void shareWeiXinFriends(Context context,String shareUrl,String shareTitle,String shareDescrition,byte[] bmpBytes){
		String wxPlatformApi_Key = "YOUR_WEIXIN_APP_ID";
		final IWXAPI api = WXAPIFactory.createWXAPI(context, wxPlatformApi_Key);
		api.registerApp(wxPlatformApi_Key);
		//获取分享url
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		//获取分享title
		msg.title = shareTitle;
		//获取分享descrition
		msg.description = shareDescrition;
		//获取分享缩略图
		Bitmap thumb = BitmapFactory.decodeResource(context.getResources(),  R.drawable.ic_launcher);
		if (bmpBytes!=null) {
			msg.thumbData = bmpBytes;
		}else{
	        msg.thumbData = Util.bmpToByteArray(thumb, true);
		}
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        //设置分享到朋友圈
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        // 调用api接口发送数据到微信
        boolean sent = api.sendReq(req);

        if(!sent){
        	Toast.makeText(context, "您未安装微信应用或者微信应用版本过低不能进行微信分享!", Toast.LENGTH_SHORT).show();	
        }
	}
	/**
	 * With type "webpage" and a clock of 12345 ms the result is "webpage12345"; a null type yields
	 * just "12345".
	 */
	private static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
}
