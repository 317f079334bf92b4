/*
 * identity must be set before FetchVideosTask runs. The link fields change only when a fetched
 * list has infos.
 */
package com.pelrovan.video_list.config;

/**
 * Settings of the video list: the identity token sent with requests, and the link shown under the
 * list, filled from the list's infos element.
 */
public class AppConfig {
	public static String identity = "";
	public static String linkTitle = "";
	public static String linkUrl = "";
}
