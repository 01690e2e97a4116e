/*
 * Plays SVGA animations requested over EventBus, placing each in its own RelativeLayout wrapper
 * whose SVGA view is tagged with the request's play index and template layer. Events arrive on the
 * main thread while the view is attached: code 0 carries a JSONObject to play, and code 1 carries
 * an Integer layer to stop. Wrappers are kept in ascending play-index order, and a repeated index
 * is not played twice. When an animation finishes, the file is missing, parsing fails, the url is
 * empty or the index repeats, the request's JSON string is passed to the activity's
 * playSVGAAnimationFinish on its GL thread, unless the activity is exiting.
 */
package com.alsania.show.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.opensource.svgaplayer.SVGACallback;
import com.alsania.image.ImageLoader2;
import com.alsania.show.event.EventData;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.Utils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class RoomSvgaView extends FrameLayout
{

    private AudioShowActivity activity;

    public RoomSvgaView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // The context must be an AudioShowActivity, which supplies the exit check, the GL thread
        // and the finish callback.
        activity = (AudioShowActivity) context;
    }

    private void clearSvga(int layer)
    {
        for (int i = getChildCount() - 1; i >= 0; i--)
        {
            if (getChildAt(i) != null && getChildAt(i) instanceof RelativeLayout)
            {
                RelativeLayout layout = (RelativeLayout) getChildAt(i);
                if (layout.getChildCount() > 0)
                {
                    SVGAImageView view = (SVGAImageView) layout.getChildAt(0);
                    Object o = view.getTag();
                    // Layer 0 stops every SVGA; any other value stops only views whose tag
                    // template equals it. Wrappers are not removed here.
                    if (layer == 0 || (o != null && o instanceof SvgaTag && layer == ((SvgaTag) o).template))
                    {
                        ImageLoader2.stopSvga(view);
                    }
                }
            }
        }
    }

    private void addSvga(int index, String url, int sendIndex, int layer, String result)
    {
        RelativeLayout layout = new RelativeLayout(getContext());
        SVGAImageView svgaImageView = new SVGAImageView(activity);
        // This tag is the ordering and duplicate key that playSvgaFromJson reads from each
        // wrapper's first child.
        svgaImageView.setTag(new SvgaTag(sendIndex, layer));
        layout.addView(svgaImageView);
        // The wrapper takes its slot before the file is parsed, so a later request with the same
        // index is rejected as a duplicate even during parsing.
        addView(layout, index);
        FileInputStream fileInputStream;
        try
        {
            fileInputStream = new FileInputStream(url);
        }
        catch (FileNotFoundException e)
        {
            // A missing file removes the wrapper at once and still reports the request as
            // finished.
            finishSvga(result, layout);
            return;
        }
        SVGAParser mSVGAParser = new SVGAParser(activity);
        mSVGAParser.parse(fileInputStream, url, new SVGAParser.ParseCompletion()
        {
            @Override
            public void onComplete(SVGAVideoEntity videoItem)
            {
                SVGADrawable drawable = new SVGADrawable(videoItem);
                if (videoItem != null && videoItem.getVideoSize() != null)
                {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) svgaImageView.getLayoutParams();
                    // Width fills the screen. Height is the screen width scaled by the ratio
                    // getVideoSize().getHeight() / getVideoSize().getWidth(), truncated to int.
                    params.width = Utils.getScreenWidth();
                    // Example: a 750 by 1334 video on a 1080 px wide screen gives 1080 * 1334 /
                    // 750 = 1920.96, stored as 1920.
                    params.height = (int) ((Utils.getScreenWidth() * videoItem.getVideoSize().getHeight()) / videoItem.getVideoSize().getWidth());
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                    svgaImageView.setLayoutParams(params);
                }
                svgaImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                svgaImageView.setImageDrawable(drawable);
                // With a single loop, onFinished fires after one play and removes the wrapper.
                svgaImageView.setLoops(1);
                svgaImageView.startAnimation();
                svgaImageView.setCallback(new SVGACallback()
                {
                    @Override
                    public void onFinished()
                    {
                        finishSvga(result, layout);
                    }

                    @Override
                    public void onStep(int i, double v)
                    {

                    }

                    @Override
                    public void onPause()
                    {

                    }
                });
            }

            @Override
            public void onError()
            {
                // A parse failure also reports the request as finished.
                finishSvga(result, layout);
            }

        }, true);
    }

    private void finishSvga(final String result, View view)
    {
        // view is null when nothing was added, as for an empty url or a duplicate.
        if (view != null)
        {
            removeView(view);
        }
        if (activity.isExiting())
        {
            return;
        }
        // The exit check runs before posting and again on the GL thread, because the activity may
        // begin exiting in between.
        activity.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (activity.isExiting())
                {
                    return;
                }
                activity.playSVGAAnimationFinish(result);
            }
        });
    }

    private void playSvgaFromJson(JSONObject jsonObject)
    {
        // optInt and optString give 0 and "" for missing keys, so a request without a url ends at
        // once.
        final int sendIndex = jsonObject.optInt("playIndex");
        int layer = jsonObject.optInt("playTemplate");
        String url = jsonObject.optString("svga");
        if (TextUtils.isEmpty(url))
        {
            finishSvga(jsonObject.toString(), null);
            return;
        }
        int index = 0;
        // Counts wrappers with a lower index and stops at the first higher one: with indices 2, 5
        // and 9, a sendIndex of 6 lands at position 2.
        for (int i = 0; i < getChildCount(); i++)
        {
            // the tag sits on the SVGA view inside each wrapper layout
            SvgaTag tag = (SvgaTag) ((RelativeLayout) getChildAt(i)).getChildAt(0).getTag();
            if (sendIndex == tag.index)
            {
                finishSvga(jsonObject.toString(), null);
                return;
            }
            else if (sendIndex < tag.index)
            {
                break;
            }
            index++;
        }
        addSvga(index, url, sendIndex, layer, jsonObject.toString());
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // EventBus registration follows window attachment, and detaching unregisters and stops all
        // animations through layer 0.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        clearSvga(0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventBusMsg(EventData event)
    {
        switch (event.code)
        {
            case 0:
                playSvgaFromJson((JSONObject) event.args[0]);
                break;
            case 1:
                // args[0] must be an Integer layer, and 0 stops everything.
                clearSvga((Integer) event.args[0]);
                break;
            default:
                break;
        }
    }

    /**
     * index orders the wrappers and rejects duplicates; template is the layer that clearSvga
     * matches.
     */
    private class SvgaTag
    {
        int index, template;

        public SvgaTag(int i, int t)
        {
            index = i;
            template = t;
        }
    }
}
