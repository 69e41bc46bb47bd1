/*
 * Wraps the WeChat OpenSDK IWXAPI to share webpages and images, request login authorization and
 * open a customer service chat. create builds an instance and registers it with WeChat. share then
 * gets a bitmap in one of three ways: one already on the Share, a decoded local file, or an
 * asynchronous Glide load from imageUrl. Once the bitmap exists, the Share's text fields decide
 * between an image-only message and a webpage card. Both paths shrink a thumbnail to 150 pixels
 * wide and send a request tagged with the current time.
 */
package com.lorvevia.ergedd.util.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.PayConfig;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.Share;
import com.lorvevia.ergedd.util.ImageLoader;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.view.MessageDialog;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * wxApi is set only by registerApp; create calls it, but an instance built with the constructor
 * alone must call it before anything else.
 */
public class WeChatShare {
    /**
     * Serves as the source of dialog strings, the owner of the customer service dialog and the
     * Glide context; share returns early when it is null.
     */
    public Activity activity;
    public IWXAPI wxApi;

    public WeChatShare(Activity context) {
        this.activity = context;
    }

    // 将缩略图按比例缩放到150像素宽
    public Bitmap scaleBitmap(Bitmap source) {
        if (source == null) {
            return null;
        }
        int WX_THUMB_SIZE = 150;
        int newWidth = WX_THUMB_SIZE;
        // Keeps the aspect ratio using integer division: a 600x400 source becomes 150x100, and a
        // 1000x333 source becomes 150x49.
        int newHeight = newWidth * source.getHeight() / source.getWidth();
        return Bitmap.createScaledBitmap(source, newWidth, newHeight, true);
    }

    public static WeChatShare create(Activity context) {
        WeChatShare weChatShare = new WeChatShare(context);
        weChatShare.registerApp();
        return weChatShare;
    }

    /**
     * 注册app
     */
    public void registerApp() {
        // Uses the application context rather than activity; the third argument switches on
        // signature checking.
        wxApi = WXAPIFactory.createWXAPI(AppContext.getApplication(), PayConfig.weixinAppId, true);
        wxApi.registerApp(PayConfig.weixinAppId);
    }

    public boolean isWxInstalled(){
        return wxApi.isWXAppInstalled();
    }

    /**
     * 跳转微信客服弹窗
     */
    public void showCustomerServiceDialog(){
        if (!wxApi.isWXAppInstalled()) {
            ToastUtil.showCenterToastRes(R.string.not_installed);
            return;
        }

        new MessageDialog.Builder()
                .setLayoutId(R.layout.dialog_content)
                .setTitle(activity.getString(R.string.wechat_server_dialot_title))
                .setMessage(activity.getString(R.string.wechat_server_dialot_content))
                .setCancelMessage(activity.getString(R.string.cancel))
                .setOkMessage(activity.getString(R.string.confirm))
                .setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Below the given supported-API level the request is not sent, and a toast
                        // asks for a newer WeChat instead.
                        if(wxApi.getWXAppSupportAPI() >= 671090490){
                            WXOpenCustomerServiceChat.Req req=new WXOpenCustomerServiceChat.Req();
                            req.corpId = "YOUR_CORP_ID";
                            req.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID";
                            wxApi.sendReq(req);
                        } else{
                            ToastUtils.showShort(R.string.needupdate_wx);
                        }
                    }
                })
                .setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .create(activity)
                .show();

    }


    /**
     * 发起微信授权请求
     */
    public void sendAuthRequest() {
        final SendAuth.Req req = new SendAuth.Req();
        // The authorization result comes back later through the SDK's response handling, not from
        // this call.
        req.scope = "snsapi_userinfo";
        req.state = "none";
        wxApi.sendReq(req);
    }

    /**
     * 发起分享
     *
     * @param wxScene 0 对话 ,1朋友圈
     */
    public void share(final Share shareData, boolean wxScene) {
        if (shareData == null || activity == null) {
            return;
        }

        if (!wxApi.isWXAppInstalled()) {
            ToastUtil.showCenterToastRes(R.string.weixin_share_not_installed);
            return;
        }
        // A bitmap already on shareData goes straight to a webpage share in the else branch,
        // without the image-only check the other two paths make.
        if (shareData.getBitmap() == null) {
            if (shareData.getImagePath() != null) {
                // Decoding runs synchronously on the caller's thread. If the file cannot be
                // decoded, the bitmap stays null and the share continues with it.
                shareData.setBitmap(BitmapFactory.decodeFile(shareData.getImagePath()));
                // All three text fields empty means a plain image message; if any one is set, a
                // webpage card is sent using the bitmap as its thumbnail.
                if (TextUtils.isEmpty(shareData.getTitle()) && TextUtils.isEmpty(shareData.getContent()) && TextUtils.isEmpty(shareData.getUrl())) {
                    shareImage(shareData.getBitmap(), wxScene);
                } else {
                    shareWebpage(shareData.getTitle(), shareData.getContent(), shareData.getUrl(), shareData.getBitmap(), shareData.getsId(), shareData.getId(), wxScene);
                }
            } else {
                // Stops before calling Glide when the activity is no longer usable, since Glide
                // rejects destroyed activities.
                if(ImageLoader.isContextInvalid(activity)) {
                    return;
                }
                try{
                    Glide.with(activity)
                            .asBitmap()
                            .load(shareData.getImageUrl())
                            .into(new SimpleTarget() {
                                @Override
                                public void onResourceReady(Object resource, Transition transition) {
                                    // asBitmap makes the resource a Bitmap, so the cast holds; the
                                    // sharing happens here, after share has already returned.
                                    onBitmapReady((Bitmap) resource,transition);

                                }

                                public void onBitmapReady( final Bitmap resource, Transition transition) {
                                    // Checked again because the load finishes later, when activity
                                    // may have been cleared; a failed load never reaches this
                                    // method, so nothing is shared in that case.
                                    if (WeChatShare.this.activity == null || resource == null) {
                                        return;
                                    }

                                    shareData.setBitmap(resource);
                                    if (TextUtils.isEmpty(shareData.getTitle()) && TextUtils.isEmpty(shareData.getContent()) && TextUtils.isEmpty(shareData.getUrl())) {
                                        shareImage(shareData.getBitmap(), wxScene);
                                    } else {
                                        shareWebpage(shareData.getTitle(), shareData.getContent(), shareData.getUrl(), shareData.getBitmap(), shareData.getsId(), shareData.getId(), wxScene);
                                    }
                                }
                            });
                }catch (Exception e){
                    // Only exceptions thrown while starting the load reach this catch; they are
                    // printed and the share is dropped.
                    e.printStackTrace();
                }

            }
        } else {
            shareWebpage(shareData.getTitle(), shareData.getContent(), shareData.getUrl(), shareData.getBitmap(), shareData.getsId(), shareData.getId(), wxScene);
        }
    }


    /**
     * 分享网页(标题、描述、缩略图)
     *
     * @param wxScene   0 对话 ,1朋友圈
     */
    public void shareWebpage(String title, String content, String waprUrl, Bitmap bitmap, long sId, long videoId, boolean wxScene) {
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = waprUrl;
        WXMediaMessage msg = new WXMediaMessage();
        msg.title = title;
        msg.mediaObject = webPage;
        // description stays unset when content is empty, rather than being set to an empty string.
        if (!TextUtils.isEmpty(content)) {
            msg.description = content;
        }
        Bitmap thumb = scaleBitmap(bitmap);
        msg.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds tags the request so its response can be matched to it.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // true sends to the timeline, false to a single chat.
        req.scene = wxScene ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }


    /**
     * 微信分享图片
     *
     * @param image   图片
     * @param wxScene 0 对话 ,1朋友圈
     */
    public void shareImage(Bitmap image, boolean wxScene) {
        // The full image goes into WXImageObject, and a 150-pixel-wide copy serves as its
        // thumbnail.
        Bitmap thumb = scaleBitmap(image);
        WXImageObject imgObj = new WXImageObject(image);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        msg.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = wxScene ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }
}
