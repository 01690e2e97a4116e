package com.alsania.ui;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** Looks through a tree of views (a window's, a dialog's, a list row's) as the tests need it. */
public final class Views {

    private Views() {
    }

    /** The first view of the type that {@code what} accepts: the root, then its children depth first; or null. */
    public static <T> T find(View view, Class<T> type, Predicate<? super T> what) {
        if (type.isInstance(view) && what.test(type.cast(view))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type, what);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What a tap on the view reaches: the view or the nearest parent that takes clicks; or null. */
    public static View clickable(View view) {
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }

    /** All views of the type that {@code what} accepts, in the order find meets them. */
    public static <T> List<T> findAll(View view, Class<T> type, Predicate<? super T> what) {
        List<T> found = new ArrayList<>();
        collect(view, type, what, found);
        return found;
    }

    private static <T> void collect(View view, Class<T> type, Predicate<? super T> what, List<T> found) {
        if (type.isInstance(view) && what.test(type.cast(view))) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, what, found);
            }
        }
    }
}
