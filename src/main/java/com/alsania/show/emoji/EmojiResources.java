/*
 * Loads the three emoji name arrays from app string-array resources and six asset path lists, once
 * per class load, by listing asset folders and prefixing each file name with its folder so the
 * path can go straight to AssetManager.open. EmojiParser pairs names with GIF paths, and
 * EmojiSpanBuilder pairs them with PNG paths, purely by index. So the order of each folder listing
 * must line up with its resource array. ShowSelfApp.getInstance() must be ready before this class
 * is first touched.
 */
package com.alsania.show.emoji;

import com.alsania.ui.ShowSelfApp;
import com.bradavio.ui.R;

import java.io.IOException;

public class EmojiResources {
	public static final String[] commonEmojiNames= ShowSelfApp.getInstance().getResources().getStringArray(R.array.emoji_common_array);
	public static final String[] aristocratEmojiNames= ShowSelfApp.getInstance().getResources().getStringArray(R.array.emoji_aristocrat_array);
	public static final String[] vipEmojiNames= ShowSelfApp.getInstance().getResources().getStringArray(R.array.emoji_vip_array);
	public static String[] commonPngPaths;
	public static String[] commonGifPaths;
	public static String[] aristocratPngPaths;
	public static String[] aristocratGifPaths;
	public static String[] vipPngPaths;
	public static String[] vipGifPaths;
	 
	
	static{
		if(commonPngPaths==null){
			try {
				// On IOException the field stays null and the prefix loop is skipped.
				commonPngPaths=ShowSelfApp.getInstance().getAssets().list("emoji/room/png/common");
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(commonPngPaths!=null){
				for(int i=0;i<commonPngPaths.length;i++){
					// A listed name such as smile.png becomes emoji/room/png/common/smile.png.
					commonPngPaths[i]="emoji/room/png/common/"+commonPngPaths[i];
				}
			}
		}
		
		if(commonGifPaths==null){
			try {
				commonGifPaths=ShowSelfApp.getInstance().getAssets().list("emoji/room/gif/common");
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(commonGifPaths!=null){
				for(int i=0;i<commonGifPaths.length;i++){
					commonGifPaths[i]="emoji/room/gif/common/"+commonGifPaths[i];
				}
			}
		}
		
		if(aristocratPngPaths==null){
			try {
				aristocratPngPaths=ShowSelfApp.getInstance().getAssets().list("emoji/room/png/aristocrat");
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(aristocratPngPaths!=null){
				for(int i=0;i<aristocratPngPaths.length;i++){
					aristocratPngPaths[i]="emoji/room/png/aristocrat/"+aristocratPngPaths[i];
				}
			}
		}
		
		if(aristocratGifPaths==null){
			try {
				aristocratGifPaths=ShowSelfApp.getInstance().getAssets().list("emoji/room/gif/aristocrat");
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(aristocratGifPaths!=null){
				for(int i=0;i<aristocratGifPaths.length;i++){
					aristocratGifPaths[i]="emoji/room/gif/aristocrat/"+aristocratGifPaths[i];
				}
			}
		}
		
		if(vipPngPaths==null){
			try {
				vipPngPaths=ShowSelfApp.getInstance().getAssets().list("emoji/room/png/vip");
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(vipPngPaths!=null){
				for(int i=0;i<vipPngPaths.length;i++){
					vipPngPaths[i]="emoji/room/png/vip/"+vipPngPaths[i];
				}
			}
		}
		
		if(vipGifPaths==null){
			try {
				vipGifPaths=ShowSelfApp.getInstance().getAssets().list("emoji/room/gif/vip");
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(vipGifPaths!=null){
				for(int i=0;i<vipGifPaths.length;i++){
					vipGifPaths[i]="emoji/room/gif/vip/"+vipGifPaths[i];
				}
			}
		}
	}

	/**
	 * Linear scan with equals over the vip names, called once per match in parseSelfEmojiIndexes;
	 * a null key returns false.
	 */
	public static  boolean isVipEmoji(String key){
		for(int i=0;i<vipEmojiNames.length;i++){			
			if(EmojiResources.vipEmojiNames[i].equals(key)){
				return true;
			}
		}
		return false;
	}
}
