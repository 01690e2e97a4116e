package com.opensource.svgaplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.BoringLayout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.HashMap;

/**
 * Holds String-keyed maps, all empty at construction, and a flag k that starts false. Each getter
 * returns the live map rather than a copy, so callers fill or clear these directly and every
 * holder of this instance sees the change.
 */
public final class SVGADynamicEntity {
    private HashMap<String, Boolean> a;
    private HashMap<String, Bitmap> b;
    private HashMap<String, String> c;
    private HashMap<String, TextPaint> d;
    private HashMap<String, StaticLayout> e;
    private HashMap<String, BoringLayout> f;
    private HashMap<String, kotlin.jvm.functions.Function2<Canvas, Integer, Boolean>> g;
    private HashMap<String, int[]> h;
    private HashMap<String, IClickAreaListener> i;
    private HashMap<String, kotlin.jvm.functions.Function4<Canvas, Integer, Integer, Integer, Boolean>> j;
    private boolean k;

    public SVGADynamicEntity() {
        super();
        this.a = new HashMap<>();
        this.b = new HashMap<>();
        this.c = new HashMap<>();
        this.d = new HashMap<>();
        this.e = new HashMap<>();
        this.f = new HashMap<>();
        this.g = new HashMap<>();
        this.h = new HashMap<>();
        this.i = new HashMap<>();
        this.j = new HashMap<>();
    }

    public final HashMap<String, Boolean> a() {
        return this.a;
    }

    public final void a(boolean bl) {
        this.k = bl;
    }

    public final HashMap<String, Bitmap> b() {
        return this.b;
    }

    public final HashMap<String, String> c() {
        return this.c;
    }

    public final HashMap<String, TextPaint> d() {
        return this.d;
    }

    public final HashMap<String, StaticLayout> e() {
        return this.e;
    }

    public final HashMap<String, BoringLayout> f() {
        return this.f;
    }

    public final HashMap<String, kotlin.jvm.functions.Function2<Canvas, Integer, Boolean>> g() {
        return this.g;
    }

    public final HashMap<String, int[]> h() {
        return this.h;
    }

    public final HashMap<String, IClickAreaListener> i() {
        return this.i;
    }

    public final HashMap<String, kotlin.jvm.functions.Function4<Canvas, Integer, Integer, Integer, Boolean>> j() {
        return this.j;
    }

    public final boolean k() {
        return this.k;
    }
}
