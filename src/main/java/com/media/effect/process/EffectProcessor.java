/*
 * Base pipeline effect that renders each request's texture through an EffectCallback handed in as
 * a parameter under EFFECT_INTERFACE, then returns the base class's result tagged with the render
 * handle. ImageEffect, PreviewEffect and VideoEffect add only a registered type key and, for the
 * latter two, a dependency. The callback must be supplied through applyParams before process runs.
 */
package com.media.effect.process;

import com.bytedance.labcv.effectsdk.BytedEffectConstants;
import com.media.effect.util.trace.PerfTracer;
import com.media.effect.pipeline.core.EffectBase;
import com.media.effect.pipeline.core.EffectRequest;
import com.media.effect.pipeline.core.EffectResult;
import com.media.effect.pipeline.core.registry.EffectKey;
import com.media.effect.pipeline.core.registry.EffectKeyFactory;

import java.util.Map;

public abstract class EffectProcessor extends EffectBase<EffectProcessor.EffectCallback> {
    public static final EffectKey EFFECT_INTERFACE = EffectKeyFactory.create("effectInterface");

    public interface EffectCallback {
        boolean renderFrame(int texture, int handle,
                            int width, int height,
                            BytedEffectConstants.Rotation rotation,
                            long timestamp);
        void render(int texture, int handle, int width, int height);
        int createHandle(int width, int height);
    }

    private EffectCallback callback;

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public int getFlags() {
        return 0;
    }

    /**
     * A handle sized to the request is created for every frame; if renderFrame returns false,
     * render draws the same texture into that handle instead. The trace brackets only the callback
     * work, and the handle is then written onto the base class's result.
     */
    @Override
    public EffectResult process(EffectRequest request) {
        PerfTracer.begin("effectProcess");
        int handle = callback.createHandle(request.size.getWidth(), request.size.getHeight());
        boolean ready = callback.renderFrame(request.textureId, handle,
                request.size.getWidth(), request.size.getHeight(),
                request.rotation, request.timestamp);
        if (!ready) {
            callback.render(request.textureId, handle,
                    request.size.getWidth(),request.size.getHeight());
        }
        PerfTracer.end("effectProcess");
        EffectResult effectResult = super.process(request);
        effectResult.handle = handle;
        return effectResult;
    }

    @Override
    protected void applyParams(Map<EffectKey, Object> params) {
        super.applyParams(params);
        // Params without this key keep the previously set callback.
        if (hasKey(EFFECT_INTERFACE)) {
            callback = (EffectCallback) params.get(EFFECT_INTERFACE);
        }
    }

    @Override
    public int getOutputType() {
        return 0;
    }
}
