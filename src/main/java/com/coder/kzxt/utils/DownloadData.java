package com.coder.kzxt.utils;

import java.util.ArrayList;
import java.util.HashMap;

import com.coder.kzxt.entity.CommitAnswer;
import com.coder.kzxt.entity.QuestionContent;

/**
 * 页面之间传递的大块数据（放在 Intent 里太大）
 */
public class DownloadData {

	/** 批量下载页的章节列表（旧版 VideoView_Download_Activity） */
	public static ArrayList<HashMap<String, String>> groupList = new ArrayList<HashMap<String, String>>();

	/** 批量下载页每个章节下的视频列表 */
	public static ArrayList<ArrayList<HashMap<String, String>>> childList = new ArrayList<ArrayList<HashMap<String, String>>>();

	/** 收藏的试题 */
	public static ArrayList<QuestionContent> collectionList = new ArrayList<QuestionContent>();

	/** 要提交的答案 */
	public static ArrayList<CommitAnswer> answerList = new ArrayList<CommitAnswer>();
}
