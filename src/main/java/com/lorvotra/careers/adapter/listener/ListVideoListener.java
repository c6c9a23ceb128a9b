/*
 * Callbacks for video lists: parsed results, fetching more, a tapped position, and request errors
 * with a flag.
 */
package com.lorvotra.careers.adapter.listener;

import com.lorvotra.careers.bean.LiveVideo;

import java.util.List;

public interface ListVideoListener {
	
	public void requestSuccess(List<LiveVideo> list);
	public void onLoadNext();
	public void onClickVideo(int position);
	public void onVideoRequestError(boolean loadNext);
}
