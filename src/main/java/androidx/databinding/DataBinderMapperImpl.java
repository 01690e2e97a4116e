/*
 * Turns a layout resource id into a binding object by looking up the layout's entry name in a
 * fixed table and building the named class by reflection from one package. The single-view
 * overload wraps its view in a one-element array and delegates, so every lookup goes through the
 * array version. The static table is filled once when the class loads and is only read afterwards.
 * An unknown layout fails with IllegalArgumentException, and a missing or unusable class fails
 * with IllegalStateException. A RuntimeException thrown inside a binding constructor reaches the
 * caller unwrapped.
 */
package androidx.databinding;

import android.view.View;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's layout-to-binding table, which the data binding compiler would write from the layouts:
 * each binding layout's name and the class in com.alsania.ui.binding that binds it. The classes
 * are found by name, so a layout can be inflated as soon as its binding class is built.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * The trailing dot lets a short name from the table form a full class name, e.g.
     * "ChatMessageBinding" becomes "com.alsania.ui.binding.ChatMessageBinding".
     */
    private static final String PACKAGE = "com.alsania.ui.binding.";
    /**
     * Keys are bare layout entry names with no package or type prefix; values are simple class
     * names completed with PACKAGE.
     */
    private static final Map<String, String> BINDINGS = new HashMap<>();

    static {
        BINDINGS.put("chat_anchor_info_layout", "RoomUserItemBinding");
        BINDINGS.put("chat_list_item", "ChatMessageBinding");
        BINDINGS.put("fragment_room_input_item_gift_tab", "TabDotBinding");
        BINDINGS.put("layout_gift_popup_window", "ListViewBinding");
        BINDINGS.put("layout_search_recommend_item", "SearchRecommendationBinding");
        BINDINGS.put("layout_search_recommend_view", "RoomListItemBinding");
        BINDINGS.put("pk_regals_dialog_empty_view", "SingleViewBinding");
        BINDINGS.put("pk_regals_dialog_header", "AvatarItemBinding");
        BINDINGS.put("quick_chat_view", "QuickChatBinding2");
        BINDINGS.put("room_chat_menu_layout", "SwipeListBindingImpl");
        BINDINGS.put("room_chat_service_center_layout", "ChatInputBindingImpl");
        BINDINGS.put("room_gift_banner_view", "UserCardBindingImpl");
        BINDINGS.put("room_gift_micro_list_view", "MicroGiftBindingImpl");
        BINDINGS.put("room_gift_note_layout", "SingleTextBindingImpl");
        BINDINGS.put("room_gold_center_pk_layout", "PkArrangeBindingImpl");
        BINDINGS.put("room_intput_quick_chat_view", "RoomInputQuickChatBinding");
        BINDINGS.put("room_kiss_anchor_poster_view", "WebViewBinding");
        BINDINGS.put("room_newbie_chest_banner_view", "GiftPanelBinding");
        BINDINGS.put("room_newbie_dialog_chest_item", "ChestItemBinding");
        BINDINGS.put("room_newbie_dialog_layout", "ChestDialogBinding");
        BINDINGS.put("room_newbie_open_chest_layout", "LottieViewBinding");
        BINDINGS.put("room_newbie_timer_layout", "LottieTextBinding");
        BINDINGS.put("room_pk_fatal_moment_layout", "ImageOverlayBinding");
        BINDINGS.put("room_pk_progress_layout", "PkProgressBinding");
        BINDINGS.put("room_pk_regal_dialog_item", "RankItemBinding");
        BINDINGS.put("room_pk_regal_item_layout", "PkUserBinding");
        BINDINGS.put("room_pk_regals_dialog_layout", "ListRefreshBinding");
        BINDINGS.put("room_pk_regals_layout", "PkRegalBinding");
        BINDINGS.put("room_pk_result_layout", "PkWinnerMvpBinding");
        BINDINGS.put("room_pk_winner_mvp_layout", "LottieTextBinding2");
        BINDINGS.put("show_new_gift_dialog", "GiftPanelBinding2");
        BINDINGS.put("show_gift_grid_item", "GiftItemBinding");
        BINDINGS.put("show_gift_popup_item", "TextFrameBinding");
        BINDINGS.put("space_center_bg_view", "SpaceCenterBgBinding");
        BINDINGS.put("space_center_content_view", "SpaceCenterContentBinding");
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        return getDataBinder(bindingComponent, new View[]{view}, layoutId);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // views must hold at least one view, since only views[0] is used to resolve the id to a
        // name, e.g. the id of chat_list_item resolves to "chat_list_item"; an empty array throws
        // ArrayIndexOutOfBoundsException here.
        String layoutName = views[0].getResources().getResourceEntryName(layoutId);
        String bindingName = BINDINGS.get(layoutName);
        if (bindingName == null) {
            throw new IllegalArgumentException("The layout " + layoutName + " has no binding class");
        }
        try {
            Class<?> bindingClass = Class.forName(PACKAGE + bindingName);
            // getConstructors returns only public constructors, and the first one whose second
            // parameter is View or View[] is used; the first parameter's type is not checked.
            for (Constructor<?> constructor : bindingClass.getConstructors()) {
                Class<?>[] parameters = constructor.getParameterTypes();
                if (parameters.length == 2 && parameters[1] == View.class) {
                    // A single-view constructor receives only the first view, even when the array
                    // holds more.
                    return (ViewDataBinding) constructor.newInstance(bindingComponent, views[0]);
                }
                if (parameters.length == 2 && parameters[1] == View[].class) {
                    return (ViewDataBinding) constructor.newInstance(bindingComponent, views);
                }
            }
            throw new IllegalStateException(bindingName + " has no public (DataBindingComponent, View) constructor");
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("Cannot bind layout " + layoutName, e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            // InvocationTargetException wraps what the constructor threw. Runtime exceptions are
            // rethrown as they are, so callers see the original type; any other cause, including
            // an Error, is wrapped in IllegalStateException.
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
        }
    }
}
