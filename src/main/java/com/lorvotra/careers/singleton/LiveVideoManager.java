/*
 * Holds the paged list of live videos, the total count the server reports, and the running request
 * task so that it can be cancelled. Videos are looked up by their position in the list.
 * isNextRequest compares the loaded count with the total to tell whether more pages remain.
 */
package com.lorvotra.careers.singleton;

import android.content.Context;
import android.os.AsyncTask;

import com.lorvotra.careers.adapter.listener.ListVideoListener;
import com.lorvotra.careers.bean.LiveVideo;
import com.teldatec.ods.OdsCall;
import com.teldatec.ods.RequestResult;

import java.util.ArrayList;
import java.util.List;

public class LiveVideoManager {
	public static String VIDEO_ID = "video_id";
	private static LiveVideoManager _instance = null;
	private List<LiveVideo> listVideo;
	private boolean isLoading;
	private Context context;
	private ListVideoListener listener;
	private int currentPage = 0;
	private int videoCount;
	private AsyncTask<OdsCall, Void, ArrayList<RequestResult>> currentRequestTask;

	public static LiveVideoManager getInstance() {
		if (_instance == null)
			_instance = new LiveVideoManager();
		return _instance;
	}

	public void cancelReques() {
		if (currentRequestTask != null) {
			currentRequestTask.cancel(true);
		}
		currentRequestTask = null;
	}

	public void init(Context con, ListVideoListener listener) {
		this.listener = listener;
		context = con;
	}

	public void clearList() {
		// Resets paging to the first page with an empty list; the task reference is dropped here
		// without cancelling the task.
		currentRequestTask = null;
		listVideo = new ArrayList<LiveVideo>();
		currentPage = 0;
	}

	public boolean isNextRequest() {
		// False when the total is -1, no list exists, or every video is loaded; a total of 50 with
		// 20 loaded gives true.
		return videoCount != -1 && listVideo != null && videoCount != listVideo.size();
	}

	public LiveVideo getVideoById(int id) {
		LiveVideo v = new LiveVideo();
		// An index at or past the end of the list yields an empty LiveVideo instead of an
		// exception.
		if (id < getListVideoCount()) {
			v = listVideo.get(id);
		}
		return v;
	}

	public int getListVideoCount() {
		return listVideo == null ? 0 : listVideo.size();
	}

	/**
	 * @return videoCount
	 */
	public int getTotalCount() {
		return videoCount;
	}

	/**
	 * @return listVideo
	 */
	public List<LiveVideo> getListVideo() {
		return listVideo;
	}

	/**
	 * @param listVideo
	 */
	public void setListVideo(List<LiveVideo> listVideo) {
		this.listVideo = listVideo;
	}

}
