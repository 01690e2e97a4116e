/*
 * Fetches banner data for a gift in the current audio room, resolves it against a locally stored
 * template on one background thread, and hands a GiftBannerBean to the listener on the UI thread.
 * loadBanner sends a signed GET request. onTemplateResponse passes the response data to
 * resolveTemplateAsync, which looks up the template by id and resolves each of its keys with that
 * data as parameters. buildBanner fills the bean per key, and text keys get their images
 * downloaded into a disk cache first. Results are passed on through deliverBanner, which drops any
 * whose gift id is no longer the latest one requested.
 */
package com.alsania.message;

import android.os.Looper;
import android.text.TextUtils;

import okhttp3.Response;

import com.galvavik.core.util.JsonUtil;
import com.galvavik.themeservice.api.resolver.FragmentType;
import com.galvavik.themeservice.api.resolver.MessageResolver;
import com.galvavik.themeservice.api.resolver.ResolvedMessage;
import com.galvavik.themeservice.domain.MessageTemplateDef;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.image.MessageSpanBuilder;
import com.alsania.image.RequestHelper;
import com.alsania.image.ResourceConstants;
import com.alsania.show.bean.GiftBannerBean;
import com.alsania.show.bean.GiftBannerTemplateType;
import com.alsania.show.rsparser.DefaultResourceProvider;
import com.alsania.show.utils.GiftDialogController;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.FileUtils2;
import com.alsania.utils.HashUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftBannerLoader {

    /**
     * Cached images are stored here as the hash of the image URL plus ".png" or ".gif".
     */
    private static final String cacheDir = ShowSelfApp.getInstance()
            .getCacheDir().getAbsolutePath() + File.separator + "giftBanner";
    private AudioShowActivity activity;
    private GiftDialogController.BannerListener callback;
    /**
     * The gift id of the most recent loadBanner call; a response or result for any other id is
     * discarded. It is written on the caller's thread and read from the worker thread.
     */
    private int giftId;
    /**
     * Created lazily with a single thread, so template resolutions run one at a time in the order
     * they were submitted.
     */
    private ExecutorService executor;

    public GiftBannerLoader(AudioShowActivity activity, GiftDialogController.BannerListener callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * The gift id is recorded before the request is sent, so a slower earlier request loses. For
     * example, after loadBanner(5) and then loadBanner(7), the response for 5 arrives, fails the
     * check 5 != 7, and is ignored. With a null activity nothing is requested.
     */
    public void loadBanner(final int giftId, final int templateId) {
        if (activity != null) {
            this.giftId = giftId;
            String url = HttpRequest.sign(String.format("v2/yrooms/banner/%d?roomId=%d", giftId, activity.getRoomId()), 1);
            ResponseParser parser = new ResponseParser(1);
            HttpRequest request = new HttpRequest(url, new RequestParams(), parser, activity);
            request.get(new OnRequestFinishListener() {
                @Override
                public void onRequestFinish(HttpRequest request, Object obj) {
                    onTemplateResponse(giftId, templateId, request, obj);
                }
            });
        }
    }

    private void notifyCallback(final GiftBannerBean bean) {
        callback.onBannerData(bean);
    }

    /**
     * If the activity or the JSON is null, or the gift id is stale, the listener is not called at
     * all. Any other failure delivers null.
     */
    private void onTemplateResponse(final int giftId, final int templateId, HttpRequest request, Object obj) {
        final JSONObject json = (JSONObject) obj;
        if (activity != null && json != null) {
            final int statusCode = json.optInt("statuscode");
            if (giftId == this.giftId) {
                //下载所有图片,创建span
                if (statusCode == 0) {
                    JSONObject data = json.optJSONObject("data");
                    // A missing or empty data object counts as failure, and the listener receives
                    // null.
                    if (data != null && data.length() > 0) {
                        resolveTemplateAsync(giftId, templateId, data.toString());
                        return;
                    }
                }

                deliverBanner(giftId, null);
            }
        }
    }

    /**
     * templateJsonString is the response's data object, used only as the parameter map for
     * resolution. The template itself comes from local resources.
     */
    private void resolveTemplateAsync(final int giftId, final int templateId, final String templateJsonString) {
        if (TextUtils.isEmpty(templateJsonString)) {
            deliverBanner(giftId, null);
            return;
        }

        if (executor == null) {
            executor = Executors.newFixedThreadPool(1);
        }

        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on the worker thread, finding the templateJson field of the
                    // giftBannerTemplates entry whose id equals templateId.
                    String templateJson = ResourceConstants.getStringValue("giftBannerTemplates", "id", templateId, "templateJson");
                    if (TextUtils.isEmpty(templateJson)) {
                        deliverBanner(giftId, null);
                        return;
                    }

                    try {
                        JSONObject templateDefJson = new JSONObject(templateJson);
                        if (templateDefJson.length() == 0) {
                            deliverBanner(giftId, null);
                            return;
                        }

                        DefaultResourceProvider provider = DefaultResourceProvider.getInstance();
                        MessageResolver resolver = new MessageResolver();
                        resolver.setResourceProvider(provider);

                        Map<String, Object> parameters = JsonUtil.fromJson(templateJsonString, Map.class);

                        Iterator<String> templateKeys = templateDefJson.keys();
                        if (!templateKeys.hasNext()) {
                            deliverBanner(giftId, null);
                            return;
                        }

                        buildBanner(giftId, templateKeys, templateDefJson, resolver, parameters);
                    } catch (Exception e) {
                        deliverBanner(giftId, null);
                    }
                }
            });
        } catch (Exception e) {
            deliverBanner(giftId, null);
        }
    }

    private void deliverBanner(final int giftId, final GiftBannerBean bean) {
        // The id is checked again because a newer loadBanner may have run while the worker was
        // busy. The check happens on the calling thread, before the callback is posted.
        if (giftId == this.giftId) {
            Runnable updateUITask = new Runnable() {
                @Override
                public void run() {
                    notifyCallback(bean);
                }
            };
            // Off the main thread the callback is posted through runOnUiThread; on the main thread
            // it runs at once, so the listener is always notified on the UI thread.
            if (Looper.getMainLooper() != Looper.myLooper()) {
                activity.runOnUiThread(updateUITask);
            } else {
                updateUITask.run();
            }
        }
    }

    /**
     * Each template key holds a JSON array that is wrapped as {"messageParts": [...]} so it can be
     * read as a MessageTemplateDef. Keys whose message resolves to null leave their field unset,
     * and the bean is delivered even if every field stays empty.
     */
    private void buildBanner(final int giftId, Iterator<String> keys, JSONObject json, MessageResolver resolver, Map<String, Object> parameters) throws JSONException {
        GiftBannerBean bean = new GiftBannerBean();
        bean.setGiftId(giftId);
        while (keys.hasNext()) {
            JSONObject def = new JSONObject();
            String templateKey = keys.next();
            def.put("messageParts", json.optJSONArray(templateKey));
            ResolvedMessage resolvedMessage = resolver.resolve(JsonUtil.fromJson(def.toString(), MessageTemplateDef.class), parameters);
            if (resolvedMessage != null) {
                switch (GiftBannerTemplateType.of(templateKey)) {
                    case background:
                        // Passing the bean lets the background also record the image fragment's
                        // URL; the icon passes null, so only the value is kept.
                        bean.setBg(extractImageValue(resolvedMessage, bean));
                        break;
                    case icon:
                        bean.setAvatar(extractImageValue(resolvedMessage, null));
                        break;
                    case text_up:
                        bean.setUpperText(buildText(resolvedMessage));
                        break;
                    case text_down:
                        bean.setLowerText(buildText(resolvedMessage));
                        break;
                }
            }
        }
        deliverBanner(giftId, bean);
    }

    /**
     * Returns the value of the first Image fragment whose value is a String, or null if there is
     * none.
     */
    private String extractImageValue(ResolvedMessage resolvedMessage, GiftBannerBean bean) {
        List<ResolvedMessage.Fragment> fragments = resolvedMessage.getFragments();
        if (fragments != null) {
            for (ResolvedMessage.Fragment fragment : fragments) {
                if (fragment.getType() == FragmentType.Image) {
                    final Object value = fragment.getValue();
                    if (value instanceof String) {
                        if (bean != null) {
                            bean.setUrl(fragment.getUrl());
                        }
                        return (String) value;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Image fragments get their values replaced with local file paths before the spans are built.
     * The downloads are synchronous, so this must run off the UI thread.
     */
    private CharSequence buildText(ResolvedMessage resolvedMessage) {
        List<ResolvedMessage.Fragment> fragments = resolvedMessage.getFragments();
        if (fragments != null) {
            for (ResolvedMessage.Fragment fragment : fragments) {
                if (fragment.getType() == FragmentType.Image) {
                    cacheImageFragment(fragment);
                }
            }
            return MessageSpanBuilder.buildMessageSpans(fragments, activity, null);
        }

        return null;
    }

    private void cacheImageFragment(ResolvedMessage.Fragment fragment) {
        if ("Image".equals(fragment.getType().name())) {
            String url = fragment.getValue();
            if (TextUtils.isEmpty(url)) {
                return;
            }
            // For example, a URL ending in ".gif" is cached as hash + ".gif"; every other URL gets
            // ".png".
            String suffix = ".png";
            if (!TextUtils.isEmpty(url) && url.endsWith(".gif"))
                suffix = ".gif";
            String urlHash = HashUtils.hash(url);
            File file = new File(cacheDir + File.separator + urlHash + suffix);
            File dir = new File(cacheDir);
            // mkdir creates only the final directory, so the app cache directory must already
            // exist.
            if (!dir.isDirectory()) {
                dir.mkdir();
            }
            // A file already on disk is reused without a request; otherwise the body is saved only
            // if the response is successful.
            if (!file.exists()) {
                Response response = RequestHelper.executeRequest(url, 5);
                if (response != null && response.isSuccessful()) {
                    FileUtils2.saveStream(response.body().byteStream(), file);
                }
            }
            // The value is set to the path even when the download failed, so a fragment can point
            // at a file that does not exist.
            fragment.setValue(file.getPath());
        }
    }
}
