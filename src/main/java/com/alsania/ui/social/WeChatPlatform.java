/*
 * Implements WeChat login and sharing through the WeChat open SDK, using one shared instance.
 * share turns the type set by setType into a WeChat target scene, stored in the scene field.
 * dispatchShare then uses the scene argument to pick a text, image, webpage or mini-program
 * sender. Each sender builds a WXMediaMessage, attaches a thumbnail from a compressed local file
 * or a downloaded image, and sends it with req.scene taken from the field. login only sends the
 * authorization request; the class stores loginCallback and shareListener but never calls them,
 * and exposes them through getters.
 */
package com.alsania.ui.social;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.alsania.ui.R;
import com.alsania.ui.photo.AccountInfo;
import com.alsania.ui.photo.PhotoCompressor;
import com.alsania.ui.photo.RemoteImageLoader;
import com.alsania.utils.AppConfig;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

public class WeChatPlatform implements SocialPlatform {

    private final IWXAPI api;
    /**
     * Always the application context, so the singleton holds no Activity.
     */
    private Context context;

    private static WeChatPlatform instance;
    private int type;
    private ShareListener shareListener;

    private LoginCallback loginCallback;
    /**
     * The WeChat target scene that share sets from type; it is separate from the scene argument,
     * which picks the content kind.
     */
    private int scene;

    public WeChatPlatform(Context context) {
        this.context = context.getApplicationContext();
        this.api = WXAPIFactory.createWXAPI(context.getApplicationContext(),
                AppConfig.wxAppId, true);
    }

    /**
     * Only reached when imageUrl is non-empty, a case that dispatchShare runs on a new thread.
     */
    private Bitmap loadBitmap(String url) {
        return RemoteImageLoader.downloadBitmap(context, url);
    }

    /**
     * Creates the shared instance lazily on the first call; later calls ignore their context.
     */
    public static WeChatPlatform getInstance(Context context) {
        if (instance == null) {
            instance = new WeChatPlatform(context);
        }
        return instance;
    }

    /**
     * Nothing in this class calls loginCallback; it is only stored for this getter.
     */
    public LoginCallback getLoginCallback() {
        return this.loginCallback;
    }

    /**
     * 分享纯文本
     */
    private void sendText(AccountInfo info) {
        // 初始化一个WXTextObject对象
        WXTextObject textObj = new WXTextObject();
        // The summary fills both the text body and the message description.
        textObj.text = info.getSummary();

        // 用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(textObj);
        msg.title = info.getTitle();
        msg.description = info.getSummary();

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        req.scene = scene;

        // 调用api接口发送数据到微信
        api.sendReq(req);
    }

    /**
     * Appends the current time to the type so that requests get distinct ids; for example, "img"
     * at time 12345 gives "img12345", and a null type gives only the time.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    /**
     * 分享图片
     */
    private void sendImage(AccountInfo info) {
        Bitmap bmp = null;
        WXImageObject imageObj;
        String imagePath = info.getImagePath();
        String imageUrl = info.getImageUrl();
        // With no local path, the image URL is downloaded and also used as the thumbnail; with
        // neither, the image object gets a null bitmap.
        if (TextUtils.isEmpty(imagePath)) {
            if (!TextUtils.isEmpty(imageUrl)) {
                bmp = loadBitmap(imageUrl);
            }
            imageObj = new WXImageObject(bmp);
        } else {
            // The full image is compressed to a path, and the thumbnail below comes from a second
            // compression to a file.
            String compressPath = PhotoCompressor.compressPhotoToPath(imagePath);
            imageObj = new WXImageObject();
            imageObj.setImagePath(compressPath);
        }

        WXMediaMessage msg = new WXMediaMessage(imageObj);

        if (!TextUtils.isEmpty(imagePath)) {
            //压缩图片
            File compressFile = PhotoCompressor.compressPhotoToFile(imagePath);
            // The thumbnail is decoded from the compressed file; a local path takes precedence
            // over the URL.
            Bitmap thumb = BitmapFactory.decodeFile(compressFile.getPath());
            msg.setThumbImage(thumb);
        } else if (bmp != null)
            msg.setThumbImage(bmp);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }

    /**
     * 判断是否安装了微信分享
     */
    public boolean isWeChatInstalled() {
        // Checked by dispatchShare, login and isAvailable before any request.
        return api.isWXAppInstalled();
    }

    private void dispatchShare(final AccountInfo info, final int scene) {
        // When WeChat is not installed, shows no_install_wx_tip and sends nothing.
        if (!isWeChatInstalled()) {
            Toast.makeText(context,
                    context.getResources().getString(R.string.no_install_wx_tip),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // An image URL means a remote image must be downloaded, so that case sends from a new
        // thread; without one it sends directly on the caller's thread.
        if (TextUtils.isEmpty(info.getImageUrl())) {
            // Scenes 100001 to 100004 pick text, image, webpage and mini program in that order;
            // any other scene sends nothing.
            if (scene == 100001) {
                sendText(info);
            } else if (scene == 100002) {
                sendImage(info);
            } else if (scene == 100003) {
                sendWebpage(info);
            } else if (scene == 100004) {
                sendMiniProgram(info);
            }
        } else {
            // a remote image has to be downloaded, so send off the main thread
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    if (scene == 100001) {
                        sendText(info);
                    } else if (scene == 100002) {
                        sendImage(info);
                    } else if (scene == 100003) {
                        sendWebpage(info);
                    } else if (scene == 100004) {
                        sendMiniProgram(info);
                    }
                }
            }.start();
        }
    }

    /**
     * 分享网页
     */
    private void sendWebpage(AccountInfo info) {
        // The link card points at targetUrl. Its thumbnail comes from the local path first,
        // otherwise from the downloaded URL; a null download leaves it without a thumbnail.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = info.getTargetUrl();
        WXMediaMessage msg = new WXMediaMessage(webpage);

        String imagePath = info.getImagePath();
        String imageUrl = info.getImageUrl();
        Bitmap bmp;
        if (!TextUtils.isEmpty(imagePath)) {
            //压缩图片
            File compressFile = PhotoCompressor.compressPhotoToFile(imagePath);
            Bitmap thumb = BitmapFactory.decodeFile(compressFile.getPath());
            msg.setThumbImage(thumb);
        } else if (!TextUtils.isEmpty(imageUrl)) {
            bmp = loadBitmap(imageUrl);
            if (bmp != null)
                msg.setThumbImage(bmp);
        }
        msg.title = info.getTitle();
        msg.description = info.getSummary();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }

    /**
     * Shares the release build of a mini program, with targetUrl as its webpageUrl.
     */
    private void sendMiniProgram(AccountInfo info) {
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = info.getTargetUrl();
        // The userName is the mini program's original id, read from miniProgramId; its page path
        // is read from miniProgramPath.
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
        miniProgramObj.userName = info.getMiniProgramId();     // 小程序原始id
        miniProgramObj.path = info.getMiniProgramPath();            //小程序页面路径
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = info.getTitle();
        msg.description = info.getSummary();
        String imagePath = info.getImagePath();
        String imageUrl = info.getImageUrl();
        if (!TextUtils.isEmpty(imagePath)) {
            //压缩图片
            File compressFile = PhotoCompressor.compressPhotoToFile(imagePath);
            Bitmap thumb = BitmapFactory.decodeFile(compressFile.getPath());
            msg.setThumbImage(thumb);
        } else if (!TextUtils.isEmpty(imageUrl)) {
            // A remote thumbnail is fetched as bytes with downloadBytes(imageUrl, 128) and set
            // directly as thumbData, unlike the bitmap thumbnails above.
            msg.thumbData = RemoteImageLoader.downloadBytes(imageUrl, 128);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("miniProgram");
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Clears both listeners; the singleton and its api remain.
     */
    @Override
    public void release() {
        shareListener = null;
        loginCallback = null;
    }

    /**
     * Sends a snsapi_userinfo authorization request. Nothing here handles the reply:
     * onActivityResult is empty and loginCallback is never called.
     */
    @Override
    public void login() {
        // send oauth request
        if (!isWeChatInstalled()) {
            Toast.makeText(context,
                    context.getResources().getString(R.string.no_install_wx_tip),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // The installed app's API level must exceed a fixed threshold; otherwise wx_verson_low_tip
        // is shown and no request is sent.
        if (api.getWXAppSupportAPI() > 0x21020001) {
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // The same fixed state string is sent with every request.
            req.state = "123";
            api.sendReq(req);
        } else {
            Toast.makeText(context,
                    context.getResources().getString(R.string.wx_verson_low_tip),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void setLoginCallback(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    public ShareListener getShareListener() {
        return this.shareListener;
    }

    @Override
    public void setShareListener(ShareListener listener) {
        shareListener = listener;
    }

    /**
     * type decides the target: 2 and 2222 map to 0, 22 to 1, and 222 to 2, which are the SDK's
     * session, timeline and favorite scenes. The scene argument passes on unchanged as the content
     * kind. Any other type returns without sharing or feedback.
     */
    @Override
    public void share(AccountInfo info, int scene) {
        switch (type) {
            case 2:
                this.scene = 0;
                break;
            case 22:
                this.scene = 1;
                break;
            case 222:
                this.scene = 2;
                break;
            case 2222:
                this.scene = 0;   //2222微信好友
                break;
            default:
                return;
        }
        dispatchShare(info, scene);
    }

    /**
     * Activity results are ignored here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public int getType() {
        return this.type;
    }

    /**
     * Any exception from the install check counts as not installed.
     */
    @Override
    public boolean isAvailable() {
        try {
            if (!isWeChatInstalled()) {
                return false;
            }
        } catch (Exception exception) {
            return false;
        }
        return true;
    }
}
