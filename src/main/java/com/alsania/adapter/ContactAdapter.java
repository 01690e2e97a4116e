/*
 * Shows StatInfo entries as a list grouped by the first character of each subtitle, and uses that
 * character's code as the SectionIndexer section number. For each row, getView asks
 * getSectionForPosition for the row's section and getPositionForSection for that section's first
 * row; when the two match, the row starts a group and shows its header views. Equal first
 * characters must sit next to each other, because the header and divider checks only compare
 * neighbouring rows and the first match. Subtitles must be non-empty, since charAt(0) is read from
 * them.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alsania.domain.StatInfo;
import com.bradavio.ui.R;

import java.util.List;

public class ContactAdapter extends BaseAdapter implements SectionIndexer{
	private List<StatInfo> contacts = null;
	private Context context;
	public ContactAdapter(Context context,List<StatInfo> contacts){
		this.context = context;
		this.contacts = contacts;
	}
	
	@Override
	public int getCount() {
		return this.contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static final class ViewHolder{
		TextView nameView;TextView alphaView;TextView firstTagView;TextView secondTagView;TextView thirdTagView;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		StatInfo mContent = contacts.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.contact_home_list_item, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.alphaView = (TextView) convertView.findViewById(R.id.alpha);
			holder.firstTagView = (TextView) convertView.findViewById(R.id.fg0);
			holder.secondTagView = (TextView) convertView.findViewById(R.id.fg1);
			holder.thirdTagView = (TextView) convertView.findViewById(R.id.fg2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// With subtitles "A","A","B", position 1 has section 65 and getPositionForSection(65)
		// returns 0. The two differ, so row 1 hides the header and row 0 shows it.
		int section = getSectionForPosition(position);
		
		// 如果当前位置等于该分类首字母的Char的位置 则认为是第一次出现
		if (position == getPositionForSection(section)) {
			holder.alphaView.setVisibility(View.VISIBLE);
			holder.firstTagView.setVisibility(View.VISIBLE);
			holder.secondTagView.setVisibility(View.VISIBLE);
			holder.alphaView.setText(mContent.getSubtitle());
		} else {
			holder.alphaView.setVisibility(View.GONE);
			holder.firstTagView.setVisibility(View.GONE);
			holder.secondTagView.setVisibility(View.GONE);
		}
		// The line under a row is hidden on the last row of a group, where the next group's header follows.
		if(position + 1 < getCount() && getSectionForPosition(position + 1) != section){
			holder.thirdTagView.setVisibility(View.GONE);
		}else{
			// The last row always lands here because the bounds check fails. With "A","A","B", row
			// 0 sees 65 next and keeps its line, row 1 sees 66 and hides it, and row 2 shows it.
			holder.thirdTagView.setVisibility(View.VISIBLE);
		}
		
		// Visibility is set in both branches above, so a recycled row never keeps header or
		// divider state from another position.
		holder.nameView.setText(this.contacts.get(position).getTitle());

		return convertView;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.SectionIndexer#getSectionForPosition(int)
	 * 根据position获取分类的首字母的Char ascii值
	 */
	@Override
	public int getSectionForPosition(int position) {
		// Returns the raw code of the first subtitle character, for example 65 for "Apple". The
		// case is kept as it is.
		return contacts.get(position).getSubtitle().charAt(0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.SectionIndexer#getPositionForSection(int)
	 * 通过列表数据中第一个字母的Char值的大小得到该位置与集合中首字母的Char位置进行对比
	 */
	@Override
	public int getPositionForSection(int section) {
		// A linear scan, run once for every row bind. It returns the first index whose upper-cased
		// first character equals section, or -1 when none does.
		for (int i = 0; i < getCount(); i++) {
			char sortStr = contacts.get(i).getSubtitle().toUpperCase().charAt(0);
			if (sortStr == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		// No section objects are supplied; only the two position mappings are implemented.
		return null;
	}
}
