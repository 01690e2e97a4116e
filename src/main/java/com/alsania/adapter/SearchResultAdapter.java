/*
 * Builds search results in one RecyclerView out of sections: a title plus result rooms, an empty
 * placeholder, a title plus recommendation rows of two rooms each, and a loading footer that is
 * always last. Each count helper gives one section's size, getItemCount sums them, and
 * getItemViewType maps a position back to its section in the same order. addResults only stores
 * data; setResults then sets the footer state from the stored results and refreshes the whole
 * list.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.alsania.holder.LoadMoreViewHolder;
import com.alsania.holder.RecommendationViewHolder;
import com.alsania.holder.RoomViewHolder;
import com.alsania.holder.SimpleViewHolder;
import com.alsania.holder.TitleViewHolder;
import com.alsania.show.bean.ShowRoomInfo;
import com.alsania.ui.binding.SearchRecommendationBaseBinding;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果适配器
 */

public class SearchResultAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private LayoutInflater inflater;

    private boolean hasSearchResult;
    private boolean recommendEnabled;
    private int footerState=0;
    private List<ShowRoomInfo> resultRooms=new ArrayList<>();
    private List<ShowRoomInfo> recommendRooms=new ArrayList<>();

    public SearchResultAdapter(Activity activity){
        this.activity =activity;
        inflater = LayoutInflater.from(this.activity);
    }

    private View inflateView(int resId, ViewGroup group){
        return inflater.inflate(resId,group,false);
    }

    /**
     * Returns false, so the recommendation title and rows add no positions.
     */
    private boolean isRecommendVisible() {
        return false;
    }
    /**
     * The extra position is the title. For example, 3 rooms give 4 positions: 0 for the title and
     * 1 to 3 for rooms. No rooms give no positions, title included.
     */
    private int getResultCount(){
        return resultRooms.isEmpty()?0:resultRooms.size()+1;
    }
    /**
     * The placeholder appears only when a search has run and returned no result rooms.
     */
    private int getEmptyCount(){
        return hasSearchResult && getResultCount()==0?1:0;
    }
    /**
     * Rows of two, rounded up, plus a title: 5 rooms give 3 rows and 4 positions.
     */
    private int getRecommendRowCount(){
        return isRecommendVisible()?(recommendRooms.size()+1)/2+1:0;
    }
    private int getFooterCount(){
        return 1;
    }

    /**
     * The footer is always the last position, so only that item is rebound.
     */
    public void setFooterState(int footerState){
        this.footerState=footerState;
        notifyItemChanged(getItemCount()-1);
    }

    public void setResults(List<ShowRoomInfo> recommendRooms,boolean hasSearchResult){
        this.hasSearchResult=hasSearchResult;
        this.recommendRooms.clear();
        if(recommendRooms!=null)this.recommendRooms.addAll(recommendRooms);
        // Footer state 1 needs a search result, recommendations enabled and at least one result
        // room; otherwise it is 0. It reads values stored by addResults, so that call must come
        // first.
        footerState = hasSearchResult && recommendEnabled && !resultRooms.isEmpty() ? 1:0;
        notifyDataSetChanged();
    }

    /**
     * Clears only on the first page and appends otherwise; it does not notify, so new rooms appear
     * on the next full refresh.
     */
    public void addResults(List<ShowRoomInfo> resultRooms, boolean isFirstPage,boolean recommendEnabled){
        if(isFirstPage)this.resultRooms.clear();
        if(resultRooms!=null)this.resultRooms.addAll(resultRooms);
        this.recommendEnabled=recommendEnabled;
    }

    @Override
    public int getItemCount() {
        return getEmptyCount()+getResultCount()+getRecommendRowCount()+getFooterCount();
    }

    /**
     * @param position 位置
     * @return type;0,搜索结果标题;1,搜索结果;2,空数据;3,推荐标题;4,推荐列表;5,footer
     */
    @Override
    public int getItemViewType(int position) {
        int resultCount = getResultCount();
        if(position<resultCount){
            return position==0?0:1;
        }
        int emptyCount = getEmptyCount();
        // With a placeholder, emptyCount is 1 and resultCount is 0, so position 0 is the
        // placeholder; without one, emptyCount - 1 is -1 and never matches.
        if(position==emptyCount-1){
            return 2;
        }
        if(isRecommendVisible() && position==resultCount+emptyCount){
            return 3;
        }
        // Example with 3 result rooms and nothing else: 5 positions, with 0 the title, 1 to 3
        // rooms and 4 the footer. With no search and no rooms, position 0 is the footer.
        if(position==getItemCount()-1){
            return 5;
        }
        return 4;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        TitleViewHolder tvh;
        switch (type){
            case 0:
                tvh= (TitleViewHolder) holder;
                tvh.bind(Utils.getString(R.string.search_result));
                break;
            case 1:
                RoomViewHolder rivh = (RoomViewHolder) holder;
                // Position 0 is the section title, so room i sits at position i + 1.
                rivh.bind(resultRooms.get(position-1),position-1);
                break;
            case 2:
                break;
            case 3:
                tvh= (TitleViewHolder) holder;
                tvh.bind(Utils.getString(R.string.recommendation_for_you));
                break;
            case 4:
                final RecommendationViewHolder rvh = (RecommendationViewHolder) holder;

                // Subtracts the results, the placeholder and the recommendation title to get the
                // row index.
                int recommendRowIndex = position - getResultCount() - getEmptyCount() - 1;
                int count = this.recommendRooms.size();

                ShowRoomInfo left = this.recommendRooms.get(recommendRowIndex*2);
                // The right slot is null on a last row with an odd count: with 5 rooms, row 2
                // takes index 4 and has no right room.
                ShowRoomInfo right = count>recommendRowIndex*2+1? this.recommendRooms.get(recommendRowIndex*2+1): null;
                rvh.bind(left,right,hasSearchResult);
                break;
            case 5:
                LoadMoreViewHolder lvh = (LoadMoreViewHolder) holder;
                lvh.setState(footerState);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
            case 3:
                return new TitleViewHolder(inflateView(R.layout.search_room_title,parent));
            case 1:
                return new RoomViewHolder(activity, inflateView(R.layout.search_room_item,parent));
            case 2:
                return new SimpleViewHolder(inflateView(R.layout.search_room_empty_view,parent));
            case 5:
                return new LoadMoreViewHolder(inflateView(R.layout.loading_more_view,parent));
            case 4:
            // Type 4 and any unknown type get a recommendation row, inflated through data binding
            // without a parent.
            default:
                SearchRecommendationBaseBinding binding = DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.layout_search_recommend_item, null, false);
                return new RecommendationViewHolder(activity, binding);
        }
    }

}
